/*
 * Implemented by a view to claim a drag, given raw screen start and current coordinates.
 */
package cn.com.evsano.common.recyclerview.swiperefresh;

public interface MoveConsumer {
    boolean consumesMove(float startRawX, float startRawY, float currentRawX, float currentRawY);
}

/*
 * Callback contract notified when something starts and again when it stops.
 */
package cn.com.evsano.common.callback;

public interface StateListener {

    void onStart();

    void onStop();

}

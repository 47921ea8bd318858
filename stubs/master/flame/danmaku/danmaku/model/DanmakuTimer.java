// Stand-in for DanmakuFlameMaster 0.5.0's DanmakuTimer: only used as a parameter type of
// DrawHandler.Callback.updateTimer.
package master.flame.danmaku.danmaku.model;

/**
 * Empty here, unlike the library's timer with currMillisecond.
 */
public class DanmakuTimer {
}

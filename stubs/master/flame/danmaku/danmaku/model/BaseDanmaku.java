// Stand-in for DanmakuFlameMaster 0.5.0's BaseDanmaku: one danmaku line and its look.
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {

    public CharSequence text;
    public int padding;
    public byte priority;
    public boolean isLive;
    public float textSize;
    public int textColor;

    /** Time in milliseconds at which the line appears. */
    private long time;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}

/*
 * Serializable bundle of viewing settings: watch_type (WATCH_LIVE or WATCH_PLAYBACK), record and
 * other ids, a token, k, a pixel type defaulting to HDPI, orientation, buffer seconds, frame rate
 * and video bitrate.
 */
package cn.com.evsano.model;

import java.io.Serializable;

public class Param implements Serializable {
    public static final int HDPI = 1;
    public static final int XHDPI = 2;

    public static final int WATCH_LIVE = 1;

    public static final int WATCH_PLAYBACK = 2;

    public int watch_type;
    public String record_id;
    public String id;
    public String token;
    public String k;
    public int pixel_type = HDPI;
    /**
     * 屏幕方向
     */
    public int screenOri;
    public int bufferSecond;

    public int frameRate;
    public int videoBitrate;
}

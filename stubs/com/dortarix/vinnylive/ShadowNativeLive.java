/*
 * Stand-in for the native live engine (libffmpeg, libDortarixLive) as a Robolectric shadow of
 * NativeLive; see the class comment.
 */
package com.dortarix.vinnylive;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the native live engine (libffmpeg and libDortarixLive, which cannot be had), as a
 * Robolectric shadow of NativeLive: use it with @Config(shadows = ShadowNativeLive.class).
 *
 * It skips the loadLibrary calls, keeps the engines it creates and the observer added to each,
 * and answers calls at once on the calling thread:
 * - StartRecv: OK_WatchConnect and HWDecoder_Video_Init ({"width":640,"height":480}), or
 *   ERROR_WatchConnect when the URL has no scheme and host. StopRecv: HWDecoder_Video_Destory.
 * - StartPublish: OK_PublishConnect, or ERROR_PublishConnect as above. StopPublish: no event.
 * - SetParam: ERROR_Param when the text is not a JSON object.
 * No stream is read or sent. Calls on a destroyed or unknown handle return -1.
 * The frame conversions do the plain byte shuffles; see each method.
 */
@Implements(NativeLive.class)
public class ShadowNativeLive {

    /** One engine made by CreateDortarixLive; its index in engines() is its handle. */
    public static class Engine {
        public final int type;
        public Object obs;
        public String param;
        public String publishUrl;
        public String recvUrl;
        public boolean destroyed;

        Engine(int type) {
            this.type = type;
        }
    }

    private static final List<Engine> engines = new ArrayList<>();

    public static List<Engine> engines() {
        return engines;
    }

    @Resetter
    public static void reset() {
        engines.clear();
    }

    /** Replaces the static block, so no library is loaded. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    private static Engine engine(int index) {
        if (index < 0 || index >= engines.size() || engines.get(index).destroyed) {
            return null;
        }
        return engines.get(index);
    }

    private static void event(Engine e, int what, String msg) {
        if (e.obs instanceof LiveObs) {
            ((LiveObs) e.obs).onEvent(what, msg);
        }
    }

    private static boolean isUrl(String url) {
        try {
            URI uri = new URI(url);
            return uri.getScheme() != null && uri.getHost() != null;
        } catch (Exception e) {
            return false;
        }
    }

    @Implementation
    protected String GetVersion() {
        return "stand-in";
    }

    @Implementation
    protected int CreateDortarixLive(int createType) {
        engines.add(new Engine(createType));
        return engines.size() - 1;
    }

    @Implementation
    protected void DestoryDortarixLive(int index) {
        Engine e = engine(index);
        if (e != null) {
            e.destroyed = true;
        }
    }

    @Implementation
    protected int AddObs(Object obs, int index) {
        Engine e = engine(index);
        if (e == null) return -1;
        e.obs = obs;
        return 0;
    }

    @Implementation
    protected int SetParam(String param, int index) {
        Engine e = engine(index);
        if (e == null) return -1;
        try {
            new JSONObject(param);
        } catch (JSONException | NullPointerException ex) {
            event(e, LiveObs.ERROR_Param, param);
            return -1;
        }
        e.param = param;
        return 0;
    }

    @Implementation
    protected int StartPublish(String url, int index) {
        Engine e = engine(index);
        if (e == null) return -1;
        if (!isUrl(url)) {
            event(e, LiveObs.ERROR_PublishConnect, url);
            return 0;
        }
        e.publishUrl = url;
        event(e, LiveObs.OK_PublishConnect, url);
        return 0;
    }

    @Implementation
    protected int StopPublish(int index) {
        Engine e = engine(index);
        if (e == null) return -1;
        e.publishUrl = null;
        return 0;
    }

    @Implementation
    protected int StartRecv(String url, int index) {
        Engine e = engine(index);
        if (e == null) return -1;
        if (!isUrl(url)) {
            event(e, LiveObs.ERROR_WatchConnect, url);
            return 0;
        }
        e.recvUrl = url;
        event(e, LiveObs.OK_WatchConnect, url);
        event(e, LiveObs.HWDecoder_Video_Init, "{\"width\":640,\"height\":480}");
        return 0;
    }

    @Implementation
    protected int StopRecv(int index) {
        Engine e = engine(index);
        if (e == null) return -1;
        if (e.recvUrl != null) {
            e.recvUrl = null;
            event(e, LiveObs.HWDecoder_Video_Destory, "");
        }
        return 0;
    }

    @Implementation
    protected int PushVideoData(byte[] data, int frame_rate, long ts, int index) {
        return engine(index) == null ? -1 : 0;
    }

    @Implementation
    protected int PushAudioData(byte[] data, int mute, int index) {
        return engine(index) == null ? -1 : 0;
    }

    @Implementation
    protected int PushH264Data(byte[] data, int time_stamp, int frame_rate, int index) {
        return engine(index) == null ? -1 : 0;
    }

    @Implementation
    protected int PushAACData(byte[] data, int time_stamp, int index) {
        return engine(index) == null ? -1 : 0;
    }

    @Implementation
    protected int PushH264DataTs(byte[] data, int time_stamp, int frame_rate, long ts, int index) {
        return engine(index) == null ? -1 : 0;
    }

    @Implementation
    protected int PushAACDataTs(byte[] data, int time_stamp, long ts, int index) {
        return engine(index) == null ? -1 : 0;
    }

    /** Nothing is buffered, so 0. */
    @Implementation
    protected int GetRealityBufferTime(int index) {
        return engine(index) == null ? -1 : 0;
    }

    @Implementation
    protected static void EnableDebug(boolean flag) {
    }

    /**
     * Rotates a semi-planar 4:2:0 frame (NV21 or NV12) 90 degrees clockwise into dst, which is
     * then height wide and width high; chroma pairs stay together. dstflen is taken as dst's
     * frame length: nothing is written when it is under width * height * 3 / 2.
     */
    @Implementation
    protected static void YUV420spRotate90(byte[] src, byte[] dst, int width, int height, int dstflen) {
        int ySize = width * height;
        if (dstflen < ySize * 3 / 2) return;
        int i = 0;
        for (int x = 0; x < width; x++) {
            for (int y = height - 1; y >= 0; y--) {
                dst[i++] = src[y * width + x];
            }
        }
        for (int x = 0; x < width; x += 2) {
            for (int y = height / 2 - 1; y >= 0; y--) {
                dst[i++] = src[ySize + y * width + x];
                dst[i++] = src[ySize + y * width + x + 1];
            }
        }
    }

    /** YV12 (Y, V, U planes) to I420 (Y, U, V) in place; temp holds a quarter of the Y size. */
    @Implementation
    protected static void SwapYV122YuvPlanar(byte[] frame, byte[] temp, int width, int height) {
        int y = width * height, q = y / 4;
        System.arraycopy(frame, y, temp, 0, q);
        System.arraycopy(frame, y + q, frame, y, q);
        System.arraycopy(temp, 0, frame, y + q, q);
    }

    /** NV21 (Y, then V and U interleaved) to I420 (Y, U, V planes) in place; temp holds the chroma. */
    @Implementation
    protected static void SwapNV212YuvPlanar(byte[] frame, byte[] temp, int width, int height) {
        int y = width * height, q = y / 4;
        System.arraycopy(frame, y, temp, 0, 2 * q);
        for (int i = 0; i < q; i++) {
            frame[y + i] = temp[2 * i + 1];
            frame[y + q + i] = temp[2 * i];
        }
    }

    /** YV12 (Y, V, U planes) to NV12 (Y, then U and V interleaved) in place; temp holds the chroma. */
    @Implementation
    protected static void SwapYV122SemiPlanar(byte[] frame, byte[] temp, int width, int height) {
        int y = width * height, q = y / 4;
        System.arraycopy(frame, y, temp, 0, 2 * q);
        for (int i = 0; i < q; i++) {
            frame[y + 2 * i] = temp[q + i];
            frame[y + 2 * i + 1] = temp[i];
        }
    }

    /** NV21 to NV12 in place: each V,U pair becomes U,V. temp is not needed. */
    @Implementation
    protected static void SwapNV212SemiPlanar(byte[] frame, byte[] temp, int width, int height) {
        for (int i = width * height; i + 1 < width * height * 3 / 2; i += 2) {
            byte v = frame[i];
            frame[i] = frame[i + 1];
            frame[i + 1] = v;
        }
    }

    /**
     * ABGR8888 (bytes R, G, B, A per pixel, as Android's ARGB_8888 lies in memory) to NV12, with
     * the BT.601 video-range integer formulas; each 2x2 block takes the chroma of its top-left pixel.
     */
    @Implementation
    protected static void ConvertABGR8888ToYUV420SP(byte[] src, byte[] dst, int width, int height) {
        int uv = width * height;
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int p = (row * width + col) * 4;
                int r = src[p] & 0xff, g = src[p + 1] & 0xff, b = src[p + 2] & 0xff;
                dst[row * width + col] = clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if (row % 2 == 0 && col % 2 == 0) {
                    dst[uv++] = clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    dst[uv++] = clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
    }

    /**
     * Copies an ABGR plane whose rows are rgbstride bytes apart into dst as packed rows of
     * width * 4 bytes. format is not used by the stand-in.
     */
    @Implementation
    protected static void ConvertABGRPlaneToData(byte[] src, byte[] dst, int width, int height, int rgbstride, int format) {
        for (int row = 0; row < height; row++) {
            System.arraycopy(src, row * rgbstride, dst, row * width * 4, width * 4);
        }
    }

    private static byte clamp(int v) {
        return (byte) (v < 0 ? 0 : v > 255 ? 255 : v);
    }
}

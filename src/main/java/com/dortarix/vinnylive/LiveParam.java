/*
 * Holds the push and watch settings and turns each into a JSON string for the native side.
 * getPushParam and getWarchParam lazily create one shared instance of each, so changes made
 * through either getter are seen by every later caller. Both getParamStr methods read the Wi-Fi
 * MAC address into the static device_identifier on the first call that has a non-null Context, and
 * reuse it afterwards. Pixel types map to fixed resolutions through getVideoWidth and
 * getVideoHeight, and the enums supply the integer codes written into the JSON.
 */
package com.dortarix.vinnylive;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

/**
 * 推流拉流参数
 */

public class LiveParam implements Constants{

    /**
     * Written as the platform field of both JSON strings.
     */
    private static final int platform = 1;
    /**
     * Read from Build.MODEL when the class loads and sent unchanged as device_type.
     */
    private static String device_type = Build.MODEL;
    /**
     * Shared by PushParam and WatchParam; while it is null, string concatenation writes the text
     * null between the quotes of device_identifier.
     */
    private static String device_identifier = null;

    private static PushParam push_param = null;
    private static WatchParam warch_param = null;


    /**
     * Created on the first call and reused afterwards, so settings changed on the returned object
     * persist for later calls.
     */
    public static PushParam getPushParam(){
        if(push_param == null){
            push_param = new PushParam();
        }
        return push_param;
    }

    public static WatchParam getWarchParam(){
        if(warch_param == null){
            warch_param = new WatchParam();
        }
        return warch_param;
    }


    /** 视频编码模型 */
    public enum VideoEncoderMode{
        kVideoEncoderModeSoftware(0),
        kVideoEncoderModeHardware(1);

        private int _value;
        VideoEncoderMode(int Value) {
            this._value = Value;
        }

        public int getValue() {
            return _value;
        }

    }
    /** 推流模式 */
    public enum LivePublishModel{
        kLivePublishModelPushOnly(0),
        kLivePublishModelushAndCallback(1),
        kLivePublishModelallbackOnly(2),
        kLivePublishModelushAudioOnly(3);

        private int _value;
        LivePublishModel(int Value) {
            this._value = Value;
        }

        public int getValue() {
            return _value;
        }

    }
    /** 视频解码模型 */
    public enum VideoDecoderMode{
        /**
         * Codes start at 1, unlike the encoder enum, and default WatchParam.video_decoder_mode to
         * the software value 1.
         */
        kVideoDecoderModeSoftware(1),
        kVideoDecoderModeHardware(2);

        private int _value;
        VideoDecoderMode(int Value) {
            this._value = Value;
        }

        public int getValue() {
            return _value;
        }

    }

    public enum EncodePixFmt{
        kEncodePixFmtNV21(0),
        kEncodePixFmtYUV420sp(1),
        kEncodePixFmtScreenRecorder(2),
        kEncodePixFmtImageFilter(3);

        private int _value;
        EncodePixFmt(int Value) {
            this._value = Value;
        }

        public int getValue() {
            return _value;
        }
    }
    /**
     * Pixel types 1, 2 and 3 give widths 640, 1280 and 1920; any other value falls back to 640,
     * the same as type 1.
     */
    public static final int getVideoWidth(int pixel_type){
        int width = 640;
        switch (pixel_type){
            case 1:
                width = 640;
                break;
            case 2:
                width = 1280;
                break;
            case 3:
                width = 1920;
                break;
        }
        return width;
    }

    /**
     * Heights follow the same table, 480, 720 and 1080, with 480 for any other value, so type 2
     * yields 1280x720.
     */
    public static final int getVideoHeight(int pixel_type){
        int height = 480;
        switch (pixel_type){
            case 1:
                height = 480;
                break;
            case 2:
                height = 720;
                break;
            case 3:
                height = 1080;
                break;
        }
        return height;
    }

    public static class PushParam {

        /**
         * Only changed through setFrame_rate, which clamps it; getParamStr also derives gop_size
         * from it.
         */
        private int frame_rate = 15; //15

        //推流分辨率 默认640x480
        private int video_width = 640; //640
        private int video_height = 480; //480

        public int video_bitrate = 400000;
        public int audio_bitrate = 16000;  //16000
        public float crf = 30;  //30
        public int publish_timeout =  5000;
        public int publish_reconnect_times = 3; //3
        public int orientation  = 0;
        //推流模式 默认推流模式
        public int live_publish_model = LivePublishModel.kLivePublishModelPushOnly.getValue(); //0
        //编码输入数据格式 NV21
        public int encode_pix_fmt = EncodePixFmt.kEncodePixFmtNV21.getValue(); //0

        /**
         * Only setPixel_type keeps this in step with video_width and video_height; the field
         * defaults match type 1.
         */
        private int pixel_type = 1;

        public int getPixel_type(){
            return pixel_type;
        }
        //设置推流分辨率
        //pixel_type为：1，2，3之一，其他值按1处理
        public void setPixel_type(int type){
            // An out-of-range type such as 5 is stored as 1, and the size lookups below also fall
            // back to 640x480 for it, so pixel_type and the resolution stay consistent.
            if(type == 1 || type == 2 || type == 3){
                pixel_type = type;
            }else{
                pixel_type = 1;
            }
            video_width = getVideoWidth(type);
            video_height = getVideoHeight(type);
        }

        public int getFrame_rate() {
            return frame_rate;
        }

        //设置帧率，限制在10 - 30之间
        public void setFrame_rate(int frame_r) {
            // For example 5 becomes 10 and 60 becomes 30; values from 10 to 30 are kept.
            if(frame_r < 10) frame_r = 10;
            if(frame_r > 30) frame_r = 30;
            this.frame_rate = frame_r;
        }

        public int getVideo_width() {
            return video_width;
        }

        public int getVideo_height() {
            return video_height;
        }

        /**
         * Looks up the device identifier only while it is still null and a Context is given, then
         * concatenates the current field values into one JSON object.
         */
        public String getParamStr(Context context){
            if(device_identifier == null && context != null){
                WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifi.getConnectionInfo();
                device_identifier = info.getMacAddress();
            }
            // sample_rate 16000 and ch_num 1 are fixed, is_hw_encoder is always the software code
            // 0, and gop_size is four times the frame rate, so the default 15 fps gives 60.
            return "{\"width\":"+ video_width + ",\"height\":" + video_height +
                    ",\"frame_rate\":" + frame_rate +
                    ",\"bit_rate\":" + video_bitrate + ",\"crf\":" + crf +
                    ",\"sample_rate\":16000,\"ch_num\":1,\"audio_bitrate\":" + audio_bitrate +
                    ",\"publish_timeout\":" + publish_timeout +
                    ",\"publish_reconnect_times\":" + publish_reconnect_times +
                    ",\"orientation\":" + orientation +
                    ",\"live_publish_model\":" + live_publish_model +
                    ",\"encode_pix_fmt\":" + encode_pix_fmt +
                    ",\"is_hw_encoder\":" + VideoEncoderMode.kVideoEncoderModeSoftware.getValue() +
                    ",\"gop_size\":" + (frame_rate*4) +
                    ",\"platform\":" + platform +
                    ",\"device_type\":\"" + device_type +
                    "\",\"device_identifier\":\"" + device_identifier + "\"}";
        }
    }


    //处理不确定收流类型的情况
    public static enum VHallStreamType{
        kVHallStreamTypeNone(0), //无流
        kVHallStreamTypeVideoAndAudio(1), //正常
        kVHallStreamTypeOnlyVideo(2), //只有视频流
        kVHallStreamTypeOnlyAudio(3); //只有音频流
        private int _value;
        VHallStreamType(int value) {
            this._value = value;
        }
        public int getValue() {
            return _value;
        }
    }
    public static class WatchParam {

        public int watch_timeout = 5000;
        public int watch_reconnect_times = 3;

        //接收缓存数据的时间，单位s，默认2s
        public int buffer_time = 2;

        //视频解码模式 默认软解
        private int video_decoder_mode = VideoDecoderMode.kVideoDecoderModeSoftware.getValue();
        public int getVideo_decoder_mode() {
            return video_decoder_mode;
        }
        /**
         * Any int is accepted and written into the JSON as is.
         */
        public void setVideo_decoder_mode(int decoder_mode) {
            this.video_decoder_mode = decoder_mode;
        }

        /**
         * Same lazy identifier lookup as PushParam.getParamStr, writing the same shared static
         * field.
         */
        public String getParamStr(Context context){
            if(device_identifier == null && context != null){
                WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifi.getConnectionInfo();
                device_identifier = info.getMacAddress();
            }
            return "{\"watch_timeout\":" + watch_timeout +
                    ",\"watch_reconnect_times\":" + watch_reconnect_times +
                    ",\"buffer_time\":" + buffer_time +
                    ",\"video_decoder_mode\":" + video_decoder_mode +
                    ",\"platform\":" + platform +
                    ",\"device_type\":\"" + device_type +
                    "\",\"device_identifier\":\"" + device_identifier + "\"}";
        }
    }

}

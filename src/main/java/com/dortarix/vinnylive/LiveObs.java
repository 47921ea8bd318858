/*
 * Bridges native live-streaming callbacks to one app-supplied LiveCallback and owns a hardware
 * VideoDecoder for frames the native side hands over. Event, raw video, raw audio and H.264
 * callbacks are forwarded to the observer when one is set, and dropped otherwise. The decoder is
 * created by onHWDecodeVideo and read back through getHWDecodeVideo into the static videoInfo. It
 * is closed when a HWDecoder init or destroy event arrives.
 */
package com.dortarix.vinnylive;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveObs{

    private static final String       TAG                                 = "LiveObs";
	/**
	 * Null until set by the constructor or setCallback; every forwarding method checks it before
	 * calling.
	 */
	private LiveCallback mObserver = null;
	private VideoDecoder 	mVideoDecoder = null;

    /**
     * Error 错误
     */
	public final static int ERROR_PublishConnect     			= 0x001;
	public final static int ERROR_WatchConnect		             = 0x003;
	public final static int ERROR_Param							 = 0x006;
	public final static int ERROR_Recv							 = 0x007;
	public final static int ERROR_Send							 = 0x008;

    /**
     * Status 状态
     */
	public final static int OK_PublishConnect		        	= 0x000;
	public final static int OK_WatchConnect  		            = 0x002;
	public final static int StartBuffering                 		= 0x004;
	public final static int StopBuffering		                = 0x005;
	 
	 /**
     * Info 额外信息
     */
	public final static int INFO_Speed_Upload		            = 0x009;
	public final static int INFO_Speed_Download                 = 0x00a;
	public final static int INFO_NetWork_Status                 = 0x00b;
	public final static int INFO_Decoded_Video                  = 0x00c;
	public final static int INFO_Decoded_Audio                  = 0x00d;
	public final static int INFO_Record_Audio                   = 0x014;

	/**
	* Upload Network Status 上行网络
	*/
	public final static int Upload_Network_Exception       = 0x00e;
	public final static int Upload_Network_OK              = 0x00f;

	/**
	* CDN Switch 切流
	*/
	public final static int CDN_Start_Switch               = 0x010;

	/**
	* Receiver Stream Type 接收流类型
	*/
	public final static int Recv_Stream_Type               = 0x011;
	
	
	/**
	 * Decimal codes outside the hex event range; onEvent closes the decoder on either of them
	 * before forwarding the event.
	 */
	public final static int HWDecoder_Video_Init			= 101;
	public final static int HWDecoder_Video_Destory 		= 102;

	/**
	 * Static, so every LiveObs shares it. It is allocated by onHWDecodeVideo before that method
	 * can create a decoder, so getHWDecodeVideo never passes it as null, and each successful read
	 * overwrites the same object.
	 */
	public static DecodeVideoInfo videoInfo = null;

	public LiveObs() {
	}

	public LiveObs(LiveCallback observer) {
		mObserver = observer;
	}

    public void setCallback(LiveCallback observer) {
        mObserver = observer;
    }   
	
	
	/*
	 * 接收底层回调的事件与音视频数据
	 */
	public interface LiveCallback {
		public void notifyEvent(int event,String info);
		public void notifyVideoData(byte[] data);
		public int  notifyAudioData(byte[] data,int length);
		public void onH264Video(byte[] data,int offset,int length);
	}

	public static class DecodeVideoInfo {
		public int width;
		public int height;
		public int mediaFormat;
		public int size;
		public long ts;
		public byte[] data;
	}

	/**
	 * Decoder events are handled first, then every event, decoder ones included, is passed to the
	 * observer. For an init event the decoder is closed only when msg parses as JSON; on a parse
	 * failure it stays open.
	 */
	public void onEvent(int what, String msg) {
		if (what == HWDecoder_Video_Init) {
			LogManager.i(TAG,"HWDecoder_Video_Init------------>" + msg);
			try{
				// validates the event payload
				new JSONObject(msg);
				if (mVideoDecoder != null){
					LogManager.i(TAG,"HWDecoder_Video_Init will close");
					mVideoDecoder.close();
					mVideoDecoder = null;
				}
			}catch(JSONException e){
				e.printStackTrace();
			}
		}else if (what == HWDecoder_Video_Destory ){
			LogManager.i(TAG,"HWDecoder_Video_Destory------------>" + msg);
			if (mVideoDecoder != null){
				mVideoDecoder.close();
				mVideoDecoder = null;
			}
		}

		if(mObserver != null) {
			mObserver.notifyEvent(what,msg);
		}
	}

	/**
	 * Only the array is forwarded; offset, length and timestamp are not passed on.
	 */
	public void onRawVideo(byte[] data,int offset, int length, int timestamp){
		if(mObserver != null) {
			mObserver.notifyVideoData(data);
		}
	}

	/**
	 * Returns -1 when no observer is set; otherwise the observer's return value is passed back.
	 */
	public int onRawAudio(byte[] data, int length) {
		if (mObserver != null) {
			return mObserver.notifyAudioData(data, length);
		}
		return -1;
	}

	public void onH264Video(byte[] data,int offset,int length){
		if(mObserver != null) {
			mObserver.onH264Video(data,offset,length);
		}
	}

	/**
	 * The decoder is built lazily from the first frame's size. Later frames of another size reuse
	 * it until an init or destroy event closes it. A decoder whose init fails is dropped, so the
	 * next frame builds another. Returns 1 when Decode accepts the frame,
	 * otherwise 0.
	 */
	public int onHWDecodeVideo(byte[] data,int length,int width, int height, long ts){
		int ret = 0;

		if (videoInfo == null){
			videoInfo = new DecodeVideoInfo();
		}

		LogManager.d(TAG,"onHWDecodeVideo.");
		if (mVideoDecoder == null) {
			mVideoDecoder = new VideoDecoder(width,height);
			ret = mVideoDecoder.init();

			// A nonzero init result drops the decoder and becomes the value returned at the end.
			if (ret != 0 ){
				LogManager.d(TAG,"decoder init failed.");
				mVideoDecoder = null;
			}else{
				LogManager.i(TAG,"VideoDecoder Init success");
			}
		}


		if (mVideoDecoder != null){
			return mVideoDecoder.Decode(data,ts) ?  1 : 0;
		}else{
			return ret;
		}
	}

	/**
	 * Returns the shared videoInfo when GetDecodeVideoFrame reports zero or more, or null without
	 * a decoder or on a negative result. Callers get the same object each time, so its contents
	 * change on the next successful call.
	 */
	public Object getHWDecodeVideo(){
		if (mVideoDecoder != null){
			if (mVideoDecoder.GetDecodeVideoFrame(videoInfo) >= 0){
				LogManager.d(TAG,"getHWDecodeVideo successed.");
				return videoInfo;
			}else{
				LogManager.d(TAG,"getHWDecodeVideo failed.");
				return null;
			}
		}else{
			LogManager.d(TAG,"getHWDecodeVideo failed.");
			return null;
		}

	}
}

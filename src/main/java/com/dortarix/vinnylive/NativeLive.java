package com.dortarix.vinnylive;

public class NativeLive{
	/**
	 * -1 means no native instance. It stays -1 when creation fails and is reset after
	 * DestoryDortarixLive. Every wrapper passes it through unchanged.
	 */
	private int index = -1;
	/**
	 * Private so that every instance goes through CreateDortarixLive.
	 */
	private NativeLive(){}
	public NativeLive(int livetype){
		int ret = CreateDortarixLive(livetype);
		// A negative return is an error code, and index then stays -1.
		if (0 <= ret){
			index = ret;
			LogManager.d("CreateDortarixLive(livetype) index:" + index);
		}
		else{
			LogManager.e("CreateDortarixLive(livetype) Error Code:"+ret);
		}
	}
	
	
	@Override
    protected void finalize() throws Throwable {
		DestoryDortarixLive();
		super.finalize();
	}
	//枚举 直播相关创建类型
	public static enum LiveCreateType{
		kLivePublish(0),
		kLivePlayer(1);

		private int _value;
		LiveCreateType(int Value) {
			this._value = Value;
		}

		public int getValue() {
			return _value;
		}

	}
	/**
	 * 
	 * @param obs LiveObs 对象
	 */
	public int AddObs(Object obs){
		return AddObs(obs, index);
	};
	
	/**
	 * 设置推流参数
	 * @param param 推流参数
	 */
	public int SetParam(String param){
		return SetParam(param, index);
	};
	
	/**
	 * 开始推流
	 * @param url 推流地址
	 */
	public int StartPublish(String url){
		return StartPublish(url, index);
	}
	
	/**
	 * 停止推流 
	 * @return
	 */
	public int StopPublish(){
		return StopPublish(index);
	}
	
	/**
	 * 开始播流
	 * @param url  播流地址 
	 */
	public int StartRecv(String url){
		return StartRecv(url, index);
	}
	/**
	 * 停止接受流数据
	 * @return
	 */
	public int StopRecv(){
		return StopRecv(index);
	}
	
	/**
	 * 推原始视频帧数据
	 * @param data YUV数据
	 * @param frame_rate 帧率
	 * @param ts 时间戳
	 * @return
	 */
	public int PushVideoData(byte[] data,int frame_rate, long ts){
		return PushVideoData(data, frame_rate,ts,index);
	};
	
	/**
	 * 推原始音频帧数据
	 * @param data PCM数据
	 * @return
	 */
	public int PushAudioData(byte[] data,int mute){
		return PushAudioData(data, mute ,index);
	};
	
	/**
	 * 推h264视频帧数据
	 * @param data H264数据
	 * @return
	 */
	public int PushH264Data(byte[] data,int time_stamp,int frame_rate){
		return PushH264Data(data, time_stamp, frame_rate,index);
	};
	
	/**
	 * 推AAC音频帧数据
	 * @param data AAC数据
	 * @return
	 */
	public int PushAACData(byte[] data,int time_stamp){
		return PushAACData(data, time_stamp ,index);
	};
	/**
	 * 推h264视频帧数据 加时间戳
	 * @param data H264数据
	 * @return
	 */
	public int PushH264DataTs(byte[] data,int time_stamp,int frame_rate,long ts){
		return PushH264DataTs(data, time_stamp, frame_rate, ts,index);
	};
	/**
	 * 推AAC音频帧数据 加时间戳
	 * @return
	 */
	public int PushAACDataTs(byte[] data,int time_stamp,long ts){
		return PushAACDataTs(data, time_stamp , ts, index);
	};
	
	/**
	 * 销毁 创建直播的对象
	 */
	public void DestoryDortarixLive(){
		DestoryDortarixLive(index);
		// Reset after destroy so later calls carry -1 rather than the released handle.
		index = -1 ;
	}
	
	/**
	 * 获取实时Buffer
	 * @return
	 */
	public int GetRealityBufferTime(){
		return GetRealityBufferTime(index);
	}
	
	
	/**
	 * 获取版本
	 * @return
	 */
	public native String GetVersion();
	
	/**
	 *
	 * @param createType {@link NativeLive.LiveCreateType}
	 * @return
	 */
	private native int CreateDortarixLive(int createType);
	private native void DestoryDortarixLive(int index);
	
	private native int AddObs(Object obs,int index);
	private native int SetParam(String param,int index);
	private native int StartPublish(String url,int index);
	private native int StopPublish(int index);
	private native int StartRecv(String url,int index);
	private native int StopRecv(int index);
	
	private native int PushVideoData(byte[] data,int frame_rate, long ts,int index);
	private native int PushAudioData(byte[] data,int mute,int index);
	private native int PushH264Data(byte[] data,int time_stamp,int frame_rate,int index);
	private native int PushAACData(byte[] data,int time_stamp ,int index);
	private native int PushH264DataTs(byte[] data,int time_stamp,int frame_rate,long ts,int index);
	private native int PushAACDataTs(byte[] data,int time_stamp ,long ts,int index);
	private native int GetRealityBufferTime(int index);
	
	public static native void EnableDebug(boolean flag);
	/**
	 * 
	 * @param width 宽
	 * @param height 高
	 */
	public static native void YUV420spRotate90(byte[] src,byte[] dst,int width, int height,int dstflen);
	public static native void SwapYV122YuvPlanar(byte[] frame,byte[] temp,int width, int height);
	public static native void SwapNV212YuvPlanar(byte[] frame,byte[] temp,int width, int height);
	public static native void SwapYV122SemiPlanar(byte[] frame,byte[] temp,int width, int height);
	public static native void SwapNV212SemiPlanar(byte[] frame,byte[] temp,int width, int height);

	public static native void ConvertABGR8888ToYUV420SP(byte[] src,byte[] dst,int width, int height);
	public static native void ConvertABGRPlaneToData(byte[] src,byte[] dst,int width, int height,int rgbstride,int format);

	
	static {
		// ffmpeg is loaded before DortarixLive. The static block runs before any native method of
		// this class can be called.
		System.loadLibrary("ffmpeg");
		System.loadLibrary("DortarixLive");
	}
}

/*
 * Thin wrapper over android.util.Log that drops every message while the public static isDebug flag
 * is false. The one-argument methods log under the fixed tag VhallSDK, the two-argument ones under
 * the caller's tag.
 */
package com.dortarix.vinnylive;

import android.util.Log;

public class LogManager {
	private static final String TAG = "VhallSDK";
	/**
	 * Starts true; setting it to false silences all ten methods at once.
	 */
	public static boolean isDebug = true;
    
	public static void i(String msg){
		if(isDebug){
			Log.i(TAG, msg);
		}
	}
	
	public static void d(String msg){
		if(isDebug){
			Log.d(TAG, msg);
		}
	}
	
	public static void e(String msg){
		if(isDebug){
			Log.e(TAG, msg);
		}
	}
	
	public static void v(String msg){
		if(isDebug){
			Log.v(TAG, msg);
		}
	}
	
	public static void w(String msg){
		if(isDebug){
			Log.w(TAG, msg);
		}
	}
	
	
	public static void i(String tag,String msg){
		if(isDebug){
			Log.i(tag, msg);
		}
	}
	
	public static void d(String tag,String msg){
		if(isDebug){
			Log.d(tag, msg);
		}
	}
	
	public static void e(String tag,String msg){
		if(isDebug){
			Log.e(tag, msg);
		}
	}
	
	public static void v(String tag,String msg){
		if(isDebug){
			Log.v(tag, msg);
		}
	}
	
	public static void w(String tag,String msg){
		if(isDebug){
			Log.w(tag, msg);
		}
	}	
	
}

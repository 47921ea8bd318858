/*
 * Shows YUV frames in a GLSurfaceView through a YUVRender. init sizes the renderer and sets ready
 * from its result; UpdateScreen and UpdateScreenAll hand one frame to the renderer and request a
 * single redraw.
 */
package com.dortarix.vinnylive;

import android.graphics.Rect;
import android.opengl.GLSurfaceView;

public class PlayView {
	
	 private GLSurfaceView mGlSurfaceview = null;
	 private YUVRender mYUVRender = null;
	 private int mWidth = 0;
	 private int mHeight = 0;
	 private Rect mRect = null;
	 private boolean ready = false;

	 public boolean isReady() {
		return ready;
	 }

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public PlayView(GLSurfaceView glsurfaceview) {
            mGlSurfaceview = glsurfaceview ;
            // GLSurfaceView needs the client version set before setRenderer. RENDERMODE_WHEN_DIRTY
            // makes drawing happen only when requestRender is called.
            mGlSurfaceview.setEGLContextClientVersion(2);
            mYUVRender = new YUVRender();
            mGlSurfaceview.setRenderer(mYUVRender);
            mGlSurfaceview.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            mYUVRender.setMiddleScreen();
            ready = false;
    }

    public void UpdateScreen(byte[] ydata,byte[] udata,byte[] vdata) {
    	try{
			// While the renderer reports waiting, the frame is dropped rather than queued.
			if(!mYUVRender.IsWaitting()){
				mYUVRender.setYUVData(ydata,udata,vdata);
				mGlSurfaceview.requestRender();
			}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }

	public void UpdateScreenAll(byte[] bytes) {
		try{
			if(!mYUVRender.IsWaitting()){
				mYUVRender.setYUVDataAll(bytes);
				mGlSurfaceview.requestRender();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

    
    public void init(int width,int height){
    	// Cleared first so isReady is false while the renderer is set up; the rectangle covers the
    	// whole frame, for example 0,0 to 640,480.
    	ready = false;
    	mRect = new Rect();
		mRect.top = 0;
		mRect.left = 0;
		mRect.right = width;
		mRect.bottom = height;
		mWidth = width;
		mHeight = height;
		ready = mYUVRender.SetupRender(mWidth, mHeight, mRect);
    }
}

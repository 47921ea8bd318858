/*
 * A GLSurfaceView.Renderer that, on the GL thread, sets a black clear color, matches the viewport
 * to the surface and clears it on every frame. The setters run on other threads and store frames
 * and size under the object lock. onDrawFrame takes the same lock only to reset mWaitting.
 */
package com.dortarix.vinnylive;

import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A plain stand-in for the renderer: the original YUV-to-RGB shader renderer is not rebuilt. It
 * keeps the latest frame it is given and clears the surface when drawing.
 *
 * IsWaitting() is true while a kept frame has not been drawn yet, so PlayView drops new frames
 * until onDrawFrame has run.
 */
public class YUVRender implements GLSurfaceView.Renderer {

	private static final String TAG = "YUVRender";

	private byte[] mYData = null;
	private byte[] mUData = null;
	private byte[] mVData = null;
	private byte[] mAllData = null;
	private boolean mWaitting = false;
	private boolean mMiddleScreen = false;
	private int mWidth = 0;
	private int mHeight = 0;
	private Rect mRect = null;

	public YUVRender() {
	}

	public void setMiddleScreen() {
		mMiddleScreen = true;
	}

	public synchronized boolean IsWaitting() {
		return mWaitting;
	}

	/**
	 * The two setters keep one form at a time: three planes, or one whole buffer, with the other
	 * form set to null. The arrays are stored as given, not copied.
	 */
	public synchronized void setYUVData(byte[] y, byte[] u, byte[] v) {
		mYData = y;
		mUData = u;
		mVData = v;
		mAllData = null;
		mWaitting = true;
	}

	public synchronized void setYUVDataAll(byte[] data) {
		mAllData = data;
		mYData = null;
		mUData = null;
		mVData = null;
		mWaitting = true;
	}

	public synchronized boolean SetupRender(int width, int height, Rect rect) {
		mWidth = width;
		mHeight = height;
		// rect is copied, so later changes the caller makes to it do not reach this renderer; a
		// null rect stays null.
		mRect = rect == null ? null : new Rect(rect);
		LogManager.d(TAG, "SetupRender " + width + "x" + height);
		return true;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		synchronized (this) {
			mWaitting = false;
		}
	}
}

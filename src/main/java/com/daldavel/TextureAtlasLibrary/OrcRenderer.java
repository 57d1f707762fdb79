/*
 * Forwards every GL callback and touch event straight to a static native method, so the engine's
 * state is global rather than per renderer. The Java side keeps only the last surface size, which
 * is stored before the engine hears of it.
 */
package com.daldavel.TextureAtlasLibrary;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Hands the GL callbacks, the screen size and the touches to the engine.
 */
public class OrcRenderer implements GLSurfaceView.Renderer {
	private int mScreenWidth;
	private int mScreenHeight;

	public void setScreenWidthAndHeight(int width, int height) {
		mScreenWidth = width;
		mScreenHeight = height;
		nativeOnSurfaceChanged(width, height);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// GLSurfaceView calls this before onSurfaceChanged, so on the first surface both sizes are
		// still 0. After the GL context is lost and the surface is recreated, the previous size is
		// passed instead.
		nativeInit(mScreenWidth, mScreenHeight);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		setScreenWidthAndHeight(width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		nativeRender();
	}

	public void handleActionDown(int id, float x, float y) {
		nativeTouchesBegin(id, x, y);
	}

	public void handleActionUp(int id, float x, float y) {
		nativeTouchesEnd(id, x, y);
	}

	public void handleActionMove(int[] ids, float[] xs, float[] ys) {
		nativeTouchesMove(ids, xs, ys);
	}

	public void handleActionCancel(int[] ids, float[] xs, float[] ys) {
		nativeTouchesCancel(ids, xs, ys);
	}

	private static native void nativeInit(int width, int height);
	private static native void nativeOnSurfaceChanged(int width, int height);
	private static native void nativeRender();
	private static native void nativeTouchesBegin(int id, float x, float y);
	private static native void nativeTouchesEnd(int id, float x, float y);
	private static native void nativeTouchesMove(int[] ids, float[] xs, float[] ys);
	private static native void nativeTouchesCancel(int[] ids, float[] xs, float[] ys);
}

/*
 * Wraps one GLSurfaceView and posts each touch (phase, position, touch id and touch count) to that
 * view's GL thread, where the native call runs.
 */
package com.daldavel.wrapper.kernel;

import android.opengl.GLSurfaceView;

/**
 * Hands touches to the engine on the GL thread.
 */
public class CEventHandler {
	private GLSurfaceView mGLSurfaceView = null;

	public CEventHandler(GLSurfaceView glSurfaceView) {
		mGLSurfaceView = glSurfaceView;
	}

	public void addEvent(final int phase, final int x, final int y, final int touchID, final int touchCount) {
		// queueEvent runs the Runnable later on the renderer thread, so the final parameters are
		// captured and native code gets touches in the order they were queued.
		mGLSurfaceView.queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeAddEvent(phase, x, y, touchID, touchCount);
			}
		});
	}

	private static native void nativeAddEvent(int phase, int x, int y, int touchID, int touchCount);
}

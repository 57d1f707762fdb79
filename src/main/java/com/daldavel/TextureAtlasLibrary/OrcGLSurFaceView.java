/*
 * Turns Android key and touch input into calls on an OrcRenderer, made on the GL render thread,
 * and passes view size changes to it. The view requests an ES 2 context at construction.
 * setOrcRenderer must then be called once, before any size or touch event, since those handlers
 * dereference the renderer. The most recently constructed view is kept in a static field that
 * getInstace returns.
 */
package com.daldavel.TextureAtlasLibrary;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class OrcGLSurFaceView extends GLSurfaceView {
	private static OrcGLSurFaceView mOrcGLSurfaceView;

	private OrcRenderer mOrcRenderer;
	
	protected void init() {
		setEGLContextClientVersion(2);
		// Focusable in touch mode so onKeyDown still receives key events after the user touches
		// the screen.
		setFocusableInTouchMode(true);
		mOrcGLSurfaceView = this;
	}

	@Override
	public boolean onKeyDown(final int pKeyCode, KeyEvent pKeyEvent) {
		switch (pKeyCode) {
			case KeyEvent.KEYCODE_BACK: // BACK KEY is consumed
				return true;
			// These keys are consumed by returning true; any other key falls through to the
			// default handling.
			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				this.queueEvent(new Runnable() {
					@Override
					public void run() {
					}
				});
				return true;
			default:
				return super.onKeyDown(pKeyCode, pKeyEvent);
		}

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		Log.i("TEXTURE_ATLAS_DEBUG", "W:" + w + ",H" + h + " ,OLD_W" + oldw + " ,OLD_H" + oldh);
		// Skipped when the view is running inside a layout editor.
		if (!this.isInEditMode()) {
			mOrcRenderer.setScreenWidthAndHeight(w, h);
		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent pMotionEvent) {
		// Pointer ids and coordinates are copied here on the UI thread because the queued
		// runnables run later on the GL thread, after this MotionEvent has been handed back to the
		// system.
		int pointerNumber = pMotionEvent.getPointerCount();
		int ids[] = new int[pointerNumber];
		float xs[] = new float[pointerNumber];
		float ys[] = new float[pointerNumber];

		for (int i = 0; i < pointerNumber; i++) {
			ids[i] = pMotionEvent.getPointerId(i);
			xs[i] = pMotionEvent.getX(i);
			ys[i] = pMotionEvent.getY(i);
		}

		// The mask strips the pointer index bits, so a second finger going down (raw action
		// 0x0105) still matches ACTION_POINTER_DOWN.
		switch (pMotionEvent.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				final int idDown = pMotionEvent.getPointerId(0);
				final float xDown = xs[0];
				final float yDown = ys[0];

				queueEvent(new Runnable() {
					@Override
					public void run() {
						mOrcRenderer.handleActionDown(idDown, xDown, yDown);
					}
				});

				break;

			case MotionEvent.ACTION_UP:
				final int idUp = pMotionEvent.getPointerId(0);
				final float xUp = xs[0];
				final float yUp = ys[0];

				queueEvent(new Runnable() {
					@Override
					public void run() {
						mOrcRenderer.handleActionUp(idUp, xUp, yUp);
					}
				});

				break;

			case MotionEvent.ACTION_MOVE:
				queueEvent(new Runnable() {
					@Override
					public void run() {
						mOrcRenderer.handleActionMove(ids, xs, ys);
					}
				});

				break;

			case MotionEvent.ACTION_CANCEL:
				queueEvent(new Runnable() {
					@Override
					public void run() {
						mOrcRenderer.handleActionCancel(ids, xs, ys);
					}
				});
				break;

			case MotionEvent.ACTION_POINTER_DOWN:

				// Shifting the raw action gives the index of the pointer that changed: 0x0105 >> 8
				// is 1. Its id is then looked up, since ids stay stable while indices shift.
				final int indexPointerDown = pMotionEvent.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT;
				final int idPointerDown = pMotionEvent.getPointerId(indexPointerDown);
				final float xPointerDown = pMotionEvent.getX(indexPointerDown);
				final float yPointerDown = pMotionEvent.getY(indexPointerDown);

				queueEvent(new Runnable() {
					@Override
					public void run() {
						mOrcRenderer.handleActionDown(idPointerDown, xPointerDown, yPointerDown);
					}
				});

				break;
			case MotionEvent.ACTION_POINTER_UP:

				final int indexPointerUp = pMotionEvent.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT;
				final int idPointerUp = pMotionEvent.getPointerId(indexPointerUp);
				final float xPointerUp = pMotionEvent.getX(indexPointerUp);
				final float yPointerUp = pMotionEvent.getY(indexPointerUp);

				queueEvent(new Runnable() {
					@Override
					public void run() {
						mOrcRenderer.handleActionUp(idPointerUp, xPointerUp, yPointerUp);
					}
				});
				break;
		}

		// Returning true for every action keeps the view receiving the rest of the gesture.
		return true;
	}

	public OrcGLSurFaceView getInstace() {
		return mOrcGLSurfaceView;
	}

	public void setOrcRenderer(OrcRenderer orcRenderer) {
		mOrcRenderer = orcRenderer;
		// GLSurfaceView allows setRenderer only once per view and starts its render thread there.
		this.setRenderer(orcRenderer);
	}

	public OrcGLSurFaceView(Context context) {
		super(context);
		init();
	}
}

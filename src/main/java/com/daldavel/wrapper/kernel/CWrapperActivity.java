/*
 * Builds the GL view with its renderer, sends its touches and size changes to the engine, and puts
 * it in a FrameLayout that becomes the content view. onCreate then starts the task runner, the C2S
 * modules and the kernel, in that order. After that, each lifecycle callback forwards to the GL
 * view, CWrapperKernel and C2SModule. CWrapperKernel.onCreate sets up the internal states that the
 * later onResume, onPause and onDestroy calls move between, so it must have run before them.
 */
package com.daldavel.wrapper.kernel;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.daldavel.TextureAtlasLibrary.OrcGLSurFaceView;
import com.daldavel.TextureAtlasLibrary.OrcRenderer;
import com.daldavel.module.C2SModule;
import com.daldavel.wrapper.function.CFunctionTaskRunner;
import com.daldavel.wrapper.game.CTouchListener;

/**
 * Full-screen host of the engine: a FrameLayout holding the GL view, whose touches go to the
 * engine through CTouchListener. The lifecycle drives the kernel states and the C2S modules.
 */
public class CWrapperActivity extends Activity {
	protected Activity mActivity = null;
	protected GLSurfaceView mGLSurfaceView = null;

	private FrameLayout mFrameLayout = null;
	private CTouchListener mTouchListener = null;
	private CFunctionTaskRunner mFunctionTaskRunner = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;

		OrcGLSurFaceView glSurfaceView = new OrcGLSurFaceView(this);
		glSurfaceView.setOrcRenderer(new OrcRenderer());
		mGLSurfaceView = glSurfaceView;

		// The event handler holds the same GL view, so the listener's touches are queued on that
		// view's GL thread.
		mTouchListener = new CTouchListener(new CEventHandler(mGLSurfaceView));
		mGLSurfaceView.setOnTouchListener(mTouchListener);
		mGLSurfaceView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// Only a change of width or height counts, so a move at the same size does
				// nothing. For example, going from 0x0 to 640x480 stores 640 by 480, tells every
				// wrapper GLSURFACEVIEW_SIZE_CHANGED and then tells the touch listener. The size
				// is stored first so wrappers that read CWrapperData in their handler see the new
				// size.
				if ((right - left != oldRight - oldLeft) || (bottom - top != oldBottom - oldTop)) {
					CWrapperData.getInstance().setDisplaySize(right - left, bottom - top);
					CWrapperKernel.changeState(CWrapperKernel.EKernelState.GLSURFACEVIEW_SIZE_CHANGED);
					mTouchListener.onScreenSizeChanged();
				}
			}
		});

		mFrameLayout = new FrameLayout(this);
		mFrameLayout.addView(mGLSurfaceView);
		setContentView(mFrameLayout);

		// Gets the activity and the GL view, and is uninitialized in onDestroy.
		mFunctionTaskRunner = new CFunctionTaskRunner(this, mGLSurfaceView);
		C2SModule.start(this);
		CWrapperKernel.onCreate();
	}

	public FrameLayout getFrameLayout() {
		return mFrameLayout;
	}

	@Override
	protected void onStart() {
		super.onStart();
		C2SModule.onActivityStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resume runs GL view, kernel, modules; onPause below keeps the same order.
		mGLSurfaceView.onResume();
		CWrapperKernel.onResume();
		C2SModule.onActivityResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mGLSurfaceView.onPause();
		CWrapperKernel.onPause();
		C2SModule.onActivityPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		C2SModule.onActivityStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The task runner is uninitialized before the kernel's destroy state drops every wrapper
		// and state.
		mFunctionTaskRunner.uninitialize();
		CWrapperKernel.onDestroy();
	}
}

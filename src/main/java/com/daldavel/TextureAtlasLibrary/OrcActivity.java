/*
 * Hosts a full-screen OpenGL ES 2 view for the native library. onCreate first fetches six EGL
 * config values from native code, then builds a frame layout holding an OrcGLSurFaceView
 * configured with them and attaches an OrcRenderer. Pause and resume are forwarded to the view,
 * and runOnGLThread hands work to its render thread.
 */
package com.daldavel.TextureAtlasLibrary;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class OrcActivity extends Activity {
	OrcGLSurFaceView mGLSurfaceView;
	private static final String TAG = OrcActivity.class.getSimpleName();

	protected FrameLayout mFrameLayout = null;

	private int[] glContextAttrs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before init, because onCreateView reads glContextAttrs[0] to [5] as the red,
		// green, blue, alpha, depth and stencil sizes.
		glContextAttrs = getGLContextAttrs();
		init();
		super.onCreate(savedInstanceState);
	}

	private static final boolean isAndroidEmulator() {
		String model = Build.MODEL;
		Log.d(TAG, "model=" + model);
		String product = Build.PRODUCT;
		Log.d(TAG, "product=" + product);
		boolean isEmulator = false;
		if (product != null) {
			// Example: a product of sdk_gphone_x86 contains sdk_ and counts as an emulator.
			if (product.equals("sdk") || product.contains("_sdk") || product.contains("sdk_")) {
				isEmulator = true;
			}
		}
		Log.d(TAG, "isEmulator=" + isEmulator);
		return isEmulator;
	}

	public void init() {
		ViewGroup.LayoutParams framelayout_params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mFrameLayout = new FrameLayout(this);
		mFrameLayout.setLayoutParams(framelayout_params);

		mGLSurfaceView = onCreateView();
		mFrameLayout.addView(mGLSurfaceView);

		// On emulators the native values are replaced with RGBA 8888, 16-bit depth and no stencil.
		// Both chooser calls come before setOrcRenderer because GLSurfaceView rejects a config
		// chooser once a renderer is set.
		if (isAndroidEmulator()) {
			mGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		}

		mGLSurfaceView.setOrcRenderer(new OrcRenderer());
		setContentView(mFrameLayout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// GLSurfaceView needs this call to resume its render thread along with the activity.
		mGLSurfaceView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mGLSurfaceView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public OrcGLSurFaceView onCreateView() {
		OrcGLSurFaceView glSurfaceView = new OrcGLSurFaceView(this);
		for (int i = 0; i < 6; i++) {
			Log.d(TAG, "VAL" + glContextAttrs[i]);
		}
		glSurfaceView.setEGLConfigChooser(glContextAttrs[0], glContextAttrs[1], glContextAttrs[2], glContextAttrs[3], glContextAttrs[4],
				glContextAttrs[5]);
		return glSurfaceView;
	}

	public void runOnGLThread(Runnable pRunnable) {
		// Runs pRunnable later on the renderer thread, so it may touch GL state; init must have
		// run first.
		mGLSurfaceView.queueEvent(pRunnable);
	}

	private static native int[] getGLContextAttrs();

}

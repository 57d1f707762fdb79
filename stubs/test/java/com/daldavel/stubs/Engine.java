/*
 * Every shadow swaps a native method for a call to received. That helper turns each argument into
 * text, int and float arrays through Arrays.toString and anything else through String.valueOf,
 * then logs one line. A test can then read the engine's calls back from ShadowLog under TAG, in
 * the order they came.
 */
package com.daldavel.stubs;

import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.daldavel.TextureAtlasLibrary.OrcActivity;
import com.daldavel.TextureAtlasLibrary.OrcRenderer;
import com.daldavel.TextureAtlasLibrary.TextureAtlas;
import com.daldavel.danceville.CUserDefined;
import com.daldavel.wrapper.function.CResource;
import com.daldavel.wrapper.kernel.CEventHandler;
import com.daldavel.wrapper.kernel.CWrapperKernel;
import com.daldavel.wrapper.ui.CTextInput;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the game's native engine (the library "game", which is not part of this project):
 * Robolectric shadows of the project's native methods. Each logs what the engine received under the
 * tag "Engine"; the engine's start answers with load_finished, and the GL context attributes are
 * RGBA 8888, 16-bit depth, no stencil.
 */
public class Engine {
	public static final String TAG = "Engine";

	static void received(String name, Object... args) {
		List<String> texts = new ArrayList<String>();
		for (Object arg : args) {
			if (arg instanceof int[]) texts.add(Arrays.toString((int[]) arg));
			else if (arg instanceof float[]) texts.add(Arrays.toString((float[]) arg));
			else texts.add(String.valueOf(arg));
		}
		Log.i(TAG, name + "(" + String.join(", ", texts) + ")");
	}

	@Implements(CUserDefined.class)
	public static class ShadowCUserDefined {
		@Implementation
		protected static void nativeSendEvent(String key, String value, String value2) {
			received("nativeSendEvent", key, value, value2);
		}
	}

	@Implements(TextureAtlas.class)
	public static class ShadowTextureAtlas {
		@Implementation
		protected static void initLibrary() {
			received("initLibrary");
		}
	}

	@Implements(OrcActivity.class)
	public static class ShadowOrcActivity extends ShadowActivity {
		@Implementation
		protected static int[] getGLContextAttrs() {
			received("getGLContextAttrs");
			return new int[] {8, 8, 8, 8, 16, 0};
		}
	}

	@Implements(OrcRenderer.class)
	public static class ShadowOrcRenderer {
		@Implementation
		protected static void nativeInit(int width, int height) {
			received("nativeInit", width, height);
		}

		@Implementation
		protected static void nativeOnSurfaceChanged(int width, int height) {
			received("nativeOnSurfaceChanged", width, height);
		}

		@Implementation
		protected static void nativeTouchesBegin(int id, float x, float y) {
			received("nativeTouchesBegin", id, x, y);
		}

		@Implementation
		protected static void nativeTouchesEnd(int id, float x, float y) {
			received("nativeTouchesEnd", id, x, y);
		}

		@Implementation
		protected static void nativeTouchesMove(int[] ids, float[] xs, float[] ys) {
			received("nativeTouchesMove", ids, xs, ys);
		}

		@Implementation
		protected static void nativeTouchesCancel(int[] ids, float[] xs, float[] ys) {
			received("nativeTouchesCancel", ids, xs, ys);
		}
	}

	@Implements(CEventHandler.class)
	public static class ShadowCEventHandler {
		@Implementation
		protected static void nativeAddEvent(int phase, int x, int y, int touchID, int touchCount) {
			received("nativeAddEvent", phase, x, y, touchID, touchCount);
		}
	}

	@Implements(CResource.class)
	public static class ShadowCResource {
		@Implementation
		protected static void nativeSetAssetManager(AssetManager assetManager) {
			received("nativeSetAssetManager", assetManager != null);
		}

		@Implementation
		protected static void nativeReleaseAssetManager() {
			received("nativeReleaseAssetManager");
		}
	}

	@Implements(CWrapperKernel.class)
	public static class ShadowCWrapperKernel {
		@Implementation
		protected static void nativeStart() {
			received("nativeStart");
			// The engine loads its game on its own thread, then tells the app.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Log.i(TAG, "answers load_finished");
					CUserDefined.sendCEvent("load_finished", "", "");
				}
			});
		}

		@Implementation
		protected static void nativePause() {
			received("nativePause");
		}

		@Implementation
		protected static void nativeResume() {
			received("nativeResume");
		}

		@Implementation
		protected static void nativeDestroy() {
			received("nativeDestroy");
		}
	}

	@Implements(CTextInput.class)
	public static class ShadowCTextInput {
		@Implementation
		protected static void nativeOnResult(int handle, int code) {
			received("nativeOnResult", handle, code);
		}
	}

	@Implements(className = "com.daldavel.module.C2SModule")
	public static class ShadowC2SModule {
		@Implementation
		protected static void nativeC2SModuleResult(String api, String arg, String error) {
			received("nativeC2SModuleResult", api, arg, error);
		}
	}
}

/*
 * Passes the activity's AssetManager to native code on initialize, and tells native code to let it
 * go again on uninitialize.
 */
package com.daldavel.wrapper.function;

import android.app.Activity;
import android.content.res.AssetManager;

/**
 * Lends the activity's assets to the engine, which reads its game data through them.
 */
public class CResource {
	public static void initialize(Activity activity) {
		nativeSetAssetManager(activity.getAssets());
	}

	/**
	 * Pairs with initialize: after this call the native side has no asset manager from this class
	 * until initialize runs again.
	 */
	public static void uninitialize() {
		nativeReleaseAssetManager();
	}

	private static native void nativeSetAssetManager(AssetManager assetManager);
	private static native void nativeReleaseAssetManager();
}

/*
 * start must run first. It keeps the activity weakly and installs a delegate that forwards results
 * to native code as JSON. It then rebuilds the module list with the tracker first and the IAP
 * module second. The static onActivity methods fan each lifecycle event out to every module in
 * that order, and subclasses override only the per-instance hooks they need.
 */
package com.daldavel.module;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Base of the C2S modules: the shared statics, the lifecycle hooks (empty by default) and the start
 * that creates the modules and hands their results to the engine.
 */
public abstract class C2SModule {
	public static Gson gson = new Gson();
	public static C2SModuleDelegate delegate = null;
	public static C2SModuleTracker tracking = null;
	public static WeakReference<Activity> weakActivity = null;
	private static ArrayList<C2SModule> modules = new ArrayList<C2SModule>();

	private static native void nativeC2SModuleResult(String api, String arg, String error);

	public static void start(Activity activity) {
		weakActivity = new WeakReference<Activity>(activity);
		delegate = new C2SModuleDelegate() {
			public void C2SModuleResult(C2SModuleApi api, C2SModuleArgument arg, C2SModuleError error) {
				// The API is sent as its enum constant name, for example IAPPurchase. A null
				// argument or error passes as null, and a no-error C2SModuleError becomes {}
				// because gson skips null fields.
				nativeC2SModuleResult(api.name(), arg == null ? null : gson.toJson(arg), error == null ? null : gson.toJson(error));
			}
		};
		// Clearing first means a second start replaces the modules instead of adding duplicates.
		modules.clear();
		tracking = new C2SModuleTracker(new C2SModuleArgument());
		modules.add(tracking);
		modules.add(new C2SModuleHiveIAP());
	}

	public static void onActivityStart() {
		for(C2SModule module : modules) {
			module.onStartInternal();
		}
	}

	public static void onActivityResume() {
		for(C2SModule module : modules) {
			module.onResumeInternal();
		}
	}

	public static void onActivityPause() {
		for(C2SModule module : modules) {
			module.onPauseInternal();
		}
	}

	public static void onActivityStop() {
		for(C2SModule module : modules) {
			module.onStopInternal();
		}
	}

	public void onResumeInternal() {}

	public void onPauseInternal() {}

	public void onActivityResultInternal(int requestCode, int resultCode, Intent data) {}

	public void onStartInternal() {}

	public void onStopInternal() {}

	public void onRestartInternal() {}

	public void onWindowFocusChangedInternal(boolean hasFocus) {}

	public void onNewIntentInternal(Intent intent) {}

	public void onDestroyInternal() {}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}
}

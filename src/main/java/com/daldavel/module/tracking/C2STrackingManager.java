/*
 * Start builds the manager: it keeps the config, sets the three enabled flags from it, then starts
 * all three SDKs. Each send and lifecycle method reads the flags at call time. As a result,
 * SetEnable takes effect on the next event, and reset restores the start-time choice.
 */
package com.daldavel.module.tracking;

import android.app.Activity;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.tune.Tune;

import java.util.ArrayList;

import it.partytrack.sdk.Partytrack;

import org.json.JSONObject;

/**
 * Sends events to the trackers that are on (Partytrack, Adjust, MAT) through their SDKs.
 */
public class C2STrackingManager {
	private static String TAG = "C2STrackingManager";
	private boolean partytrackEnabled;
	private boolean adjustEnabled;
	private boolean matEnabled;
	private final JSONObject startConfig;

	/**
	 * An empty config turns every tracker on; otherwise a tracker is on when its key
	 * (Partytrack, Adjust, MAT) is true.
	 */
	public static C2STrackingManager Start(Activity activity, JSONObject config) {
		return new C2STrackingManager(activity, config);
	}

	private C2STrackingManager(Activity activity, JSONObject config) {
		// The config must be stored before reset, because reset reads it.
		startConfig = config;
		reset();
		// The SDKs start regardless of the flags; SetEnable only flips a flag and never starts
		// one.
		Partytrack.start(activity);
		Adjust.start(activity);
		Tune.init(activity);
	}

	public void SendEvent(String eventName) {
		if(partytrackEnabled) {
			Partytrack.sendEvent(eventName);
		}
		if(adjustEnabled) {
			Adjust.trackEvent(eventName);
		}
		if(matEnabled) {
			Tune.measureEvent(eventName);
		}
	}

	public void SendRevenueEvent(C2SRevenueInfo info) {
		if(partytrackEnabled) {
			// Every tracker gets the same six fields; gamePid is not sent.
			Partytrack.sendPayment(info.title, info.description, info.itemCount, info.currency, info.price, info.refId);
		}
		if(adjustEnabled) {
			Adjust.trackRevenue(info.title, info.description, info.itemCount, info.currency, info.price, info.refId);
		}
		if(matEnabled) {
			Tune.measurePurchase(info.title, info.description, info.itemCount, info.currency, info.price, info.refId);
		}
	}

	public void SetEnable(String name, boolean isEnable) {
		// Names match exactly and case-sensitively; any other name only logs, and a null name
		// throws NullPointerException.
		if(name.equals("Partytrack")) {
			partytrackEnabled = isEnable;
		}
		else if(name.equals("Adjust")) {
			adjustEnabled = isEnable;
		}
		else if(name.equals("MAT")) {
			matEnabled = isEnable;
		}
		else {
			Log.d(TAG, "SetEnable unknown tracker " + name);
		}
	}

	public void SetItemList(ArrayList<C2SRevenueInfo> items) {
		Log.d(TAG, "SetItemList " + items.size() + " items");
	}

	/**
	 * Turns the trackers on or off as the start config said.
	 */
	public void reset() {
		// With config {} all three default to true. With {"Adjust":true} only Adjust is on,
		// because the missing keys fall back to false.
		boolean all = startConfig.length() == 0;
		partytrackEnabled = startConfig.optBoolean("Partytrack", all);
		adjustEnabled = startConfig.optBoolean("Adjust", all);
		matEnabled = startConfig.optBoolean("MAT", all);
		Log.d(TAG, "Trackers Partytrack=" + partytrackEnabled + " Adjust=" + adjustEnabled + " MAT=" + matEnabled);
	}

	public void onResume() {
		Log.d(TAG, "onResume");
		if(adjustEnabled) {
			Adjust.onResume();
		}
		if(matEnabled) {
			// A resume counts as a measured session for MAT, while Partytrack gets no lifecycle
			// calls here.
			Tune.measureSession();
		}
	}

	public void onPause() {
		Log.d(TAG, "onPause");
		if(adjustEnabled) {
			Adjust.onPause();
		}
	}

	public void onStart() {
		Log.d(TAG, "onStart");
	}

	public void onStop() {
		Log.d(TAG, "onStop");
	}
}

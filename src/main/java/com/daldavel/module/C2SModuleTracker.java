/*
 * Exposes tracking through static SendEvent and SetEnable entry points and, per instance, owns the
 * C2STrackingManager that does the sending. Each entry point accepts either a JSON string, which
 * gson parses into a C2SModuleArgument, or an argument object, and all of them lead to one worker
 * that validates the keys and calls the shared tracking instance's libTracking. When no completion
 * handler is given, the result goes to delegate.C2SModuleResult with the matching C2SModuleApi
 * value. The workers dereference tracking.libTracking directly, so that instance and its manager
 * have to exist before they are called. Start, stop, resume and pause lifecycle hooks forward to
 * the manager whenever it exists.
 */
package com.daldavel.module;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.daldavel.module.tracking.C2SRevenueInfo;
import com.daldavel.module.tracking.C2STrackingManager;

import java.util.ArrayList;

import org.json.JSONObject;

public class C2SModuleTracker extends C2SModule {
	private static String TAG = "C2STracking";
	/**
	 * Preferences key under which updateVersionCheck stores the last seen app versionCode.
	 */
	private static String TRACKING_UPDATE_CHECK = "trackingupdateeventcheck";
	/**
	 * Set once in the constructor; the instance methods null-check it, but the static workers do
	 * not.
	 */
	public C2STrackingManager libTracking = null;
	private String pid = null;
	/**
	 * Market id read by the IAP success runnables, which send revenue only when it is 2 or 4; it
	 * defaults to 0.
	 */
	private int currentMarket = 0;
	
	/**
	 * A null or empty string leaves arg null, which the worker replaces with an empty argument and
	 * then rejects for lacking an event name; malformed JSON returns InvalidJsonFormat with the
	 * parser's message, and nothing is sent.
	 */
	public static C2SModuleError SendEvent(String jsonArg){
		C2SModuleArgument arg = null;
		if(jsonArg != null && !jsonArg.isEmpty()) {
			try {
				arg = gson.fromJson(jsonArg, C2SModuleArgument.class);
			} catch(Exception e) {
				return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
			}
		}
		return SendEvent(arg, null);
	}
	
	public static C2SModuleError SendEvent(String jsonArg, C2SModuleCompletionHandler handler){
		C2SModuleArgument arg = null;
		if(jsonArg != null && !jsonArg.isEmpty()) {
			try {
				arg = gson.fromJson(jsonArg, C2SModuleArgument.class);
			} catch(Exception e) {
				return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
			}
		}
		return SendEvent(arg, handler);
	}
	
	public static C2SModuleError SendEvent(C2SModuleArgument arg){
		return SendEvent(arg, null);
	}
	
	/**
	 * Errors are returned without calling the handler; the handler runs only on success, after the
	 * event has been handed to libTracking.
	 */
	public static C2SModuleError SendEvent(C2SModuleArgument arg, C2SModuleCompletionHandler handler){
		if(arg == null) {
			arg = new C2SModuleArgument();
		}
		
		if(handler == null) {
			handler = new C2SModuleCompletionHandler() {
				public void onComplete(C2SModuleArgument arg, C2SModuleError error) {
					delegate.C2SModuleResult(C2SModuleApi.TrackingSendEvent, arg, error);
				}
			};
		}
	
		String eventName = arg.getString("event");
		if( eventName == null) {
			return new C2SModuleError("Tracking event name is missing", C2SModuleError.Code.InvalidArg);
		}

		// A revenue object switches from a plain named event to a revenue event; the event name is
		// still required, but it is not passed on in that case.
		Object revenue = arg.getObject("revenue");
		if(revenue == null) {
			//Send normal ui event
			tracking.libTracking.SendEvent(eventName);
		}
		else {
			//Send purchase revenue
			try {
				// Any failure here, such as revenue not being an argument object or a required key
				// (title, description, itemCount, currency, price) being absent, is reported as
				// missing revenue info, and the handler is not called.
				JSONObject jsonArg = ((C2SModuleArgument)arg.getObject("revenue")).toJSONObject();
				C2SRevenueInfo info = new C2SRevenueInfo();
				info.title = jsonArg.getString("title");
				info.description = jsonArg.getString("description");
				info.itemCount = jsonArg.getInt("itemCount");
				info.currency = jsonArg.getString("currency");
				info.price = jsonArg.getString("price");					
				// transactionId is optional; a missing or JSON-null value leaves refId unset.
				if( !jsonArg.isNull("transactionId") ) {
					info.refId = jsonArg.getString("transactionId");
				}							
				tracking.libTracking.SendRevenueEvent(info);
			} catch (Exception e) {
				return new C2SModuleError("Tracking revenue info is missing", C2SModuleError.Code.InvalidArg);
			}
		}		
		
		// A default-constructed error is returned on success, and handed to the handler.
		C2SModuleError result = new C2SModuleError();
		handler.onComplete(arg, result);
		return result;
	}	
	
	public static C2SModuleError SetEnable(String jsonArg){
		C2SModuleArgument arg = null;
		if(jsonArg != null && !jsonArg.isEmpty()) {
			try {
				arg = gson.fromJson(jsonArg, C2SModuleArgument.class);
			} catch(Exception e) {
				return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
			}
		}
		return SetEnable(arg, null);
	}
	
	public static C2SModuleError SetEnable(String jsonArg, C2SModuleCompletionHandler handler){
		C2SModuleArgument arg = null;
		if(jsonArg != null && !jsonArg.isEmpty()) {
			try {
				arg = gson.fromJson(jsonArg, C2SModuleArgument.class);
			} catch(Exception e) {
				return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
			}
		}
		return SetEnable(arg, handler);
	}
	
	public static C2SModuleError SetEnable(C2SModuleArgument arg){
		return SetEnable(arg, null);
	}	
	
	public static C2SModuleError SetEnable(C2SModuleArgument arg, C2SModuleCompletionHandler handler){
		if(arg == null) {
			arg = new C2SModuleArgument();
		}
		
		if(handler == null) {
			handler = new C2SModuleCompletionHandler() {
				public void onComplete(C2SModuleArgument arg, C2SModuleError error) {
					delegate.C2SModuleResult(C2SModuleApi.TrackingSetEnable, arg, error);
				}
			};
		}
	
		// An empty argument is rejected before any module is touched.
		int argCount = arg.keySet().size();
		if( argCount == 0 ){
			return new C2SModuleError("Tracking module name is missing.", C2SModuleError.Code.InvalidArg);
		}
		else {
			// At least one of the three known keys must be present, but once one is, every key is
			// forwarded; for example, {"Adjust":true,"Other":false} makes two SetEnable calls,
			// Adjust on and Other off.
			if( arg.keySet().contains("Partytrack") || arg.keySet().contains("Adjust") || arg.keySet().contains("MAT") ) {
				for( String name : arg.keySet() ) {
					boolean isEnable = arg.getBoolean(name);
					tracking.libTracking.SetEnable(name, isEnable);
				}
				C2SModuleError result = new C2SModuleError();
				handler.onComplete(arg, result);
				return result;
			}
			else {
				return new C2SModuleError("Tracking module name is missing.", C2SModuleError.Code.InvalidArg);
			}
		}
	}	
	
	/**
	 * Starts the tracking manager with the held activity and the argument as JSON, then checks for
	 * an app update; the activity reference must still be live here.
	 */
	public C2SModuleTracker(C2SModuleArgument arg) {
		Log.d(TAG, "C2SModuleTracker create.");
		JSONObject jsonObj = arg.toJSONObject();
		libTracking = C2STrackingManager.Start(C2SModuleTracker.weakActivity.get(), jsonObj);
		updateVersionCheck();
	}
	
	/**
	 * Sends an Update event when the installed versionCode is higher than the one stored on an
	 * earlier run, then stores the current one. On first run the stored value defaults to 0, so no
	 * event fires; with 5 stored and 6 installed, the event fires and 6 is saved. Failures are
	 * logged and swallowed, leaving the stored value unchanged.
	 */
	private void updateVersionCheck() {
		try {
			Context context = C2SModuleTracker.weakActivity.get().getApplicationContext();
			int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			// Activity-scoped preferences in private mode (0), so the stored version lives in this
			// activity's own preference file.
			SharedPreferences prf = C2SModuleTracker.weakActivity.get().getPreferences(0);
			int updateVer = prf.getInt(TRACKING_UPDATE_CHECK, 0);
			if( updateVer > 0 && versionCode > updateVer ) {
				libTracking.SendEvent("Update");
			}
			// commit writes synchronously, so the new version is persisted before the method
			// returns.
			SharedPreferences.Editor editor = prf.edit();
			editor.putInt(TRACKING_UPDATE_CHECK, versionCode);
			editor.commit();
		}catch( PackageManager.NameNotFoundException e ) {
			Log.d(TAG, "C2SModuleTracker VersionCode failed. (NameNotFoundException)");
		}catch( Exception e ) {
			Log.d(TAG, "C2SModuleTracker VersionCode failed. (Exception)");
		}		
	}
	
	/**
	 * Ignores a null or empty list, and does nothing before the manager exists.
	 */
	public void setItemList(ArrayList<C2SRevenueInfo> items) {
		if(libTracking != null && items != null && items.size() > 0) {
			libTracking.SetItemList(items);
		}
	}

	public void setItemPid(String _pid) {
		pid = _pid;
	}
	
	public String getItemPid() {
		return pid;
	}
	
	public void setCurrentMarket(int _market) {
		currentMarket = _market;
	}
	
	public int getCurrentMarket() {
		return currentMarket;
	}
	
	public void reset() {		
		if(libTracking != null) {
			libTracking.reset();
		}
	}

	/**
	 * Start, stop, resume and pause are forwarded only when the manager exists; the remaining
	 * lifecycle hooks do nothing.
	 */
	@Override
	public void onResumeInternal() {
		if(libTracking != null) {
			libTracking.onResume();
		}
	}

	@Override
	public void onPauseInternal() {
		if(libTracking != null) {
			libTracking.onPause();
		}
	}

	@Override
	public void onActivityResultInternal(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onStartInternal() {
		if(libTracking != null) {
			libTracking.onStart();
		}
	}

	@Override
	public void onStopInternal() {
		if(libTracking != null) {
			libTracking.onStop();
		}
	}

	@Override
	public void onRestartInternal() {
	}

	@Override
	public void onWindowFocusChangedInternal(boolean hasFocus) {
	}

	@Override
	public void onNewIntentInternal(Intent intent) {
	}

	@Override
	public void onDestroyInternal() {
	
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}
	
}

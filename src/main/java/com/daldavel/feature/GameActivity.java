/*
 * Hosts the game in a wrapper activity and relays events between it and the Java side. Events
 * delivered through CEvent reach onCEvent, and replies go back through
 * CUserDefined.nativeSendEvent. The splash flow polls every 100 ms until both splash_finished and
 * load_finished are true. It then calls finishSplash, which sends splash_finished 2 s later. The
 * activity also runs a storage-write permission request and reports share results, passing every
 * activity result on to an optional handler.
 */
package com.daldavel.feature;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.daldavel.TextureAtlasLibrary.TextureAtlas;
import com.daldavel.danceville.CEvent;
import com.daldavel.danceville.CEventHandler;
import com.daldavel.danceville.CUserDefined;
import com.daldavel.danceville.GifView;
import com.daldavel.danceville.PermissionRequest;
import com.daldavel.wrapper.kernel.CWrapperActivity;
import com.google.android.instantapps.InstantApps;

import java.util.ArrayList;
import java.util.List;

public class GameActivity extends CWrapperActivity implements CEventHandler  {
    static {
    	// Runs once, when the class is first initialised, so the native library named game is
    	// loaded before any instance exists.
    	System.loadLibrary("game");
    }
    
	CUserDefined ud = null;
	/**
	 * Static, so each new activity's onCreate replaces the atlas left by an earlier instance.
	 */
	private static TextureAtlas	atlasLib;

	/**
	 * The poll loop calls finishSplash only when both flags are true. onCreate sets
	 * splash_finished at once, so in practice only load_finished holds the splash back, and the
	 * load_finished event sets it.
	 */
	private boolean splash_finished = false;
	private boolean load_finished = false;
	
	private Handler load_check_looper_ = null;
	private GifView gif_splash = null;
	private PermissionRequest permissionRequestSave = null;
	/**
	 * Receives every result that reaches onActivityResult, after the share handling there.
	 */
	private List<ActivityResultHandler> _activityResultHandlers = new ArrayList<ActivityResultHandler>();
	
	public interface ActivityResultHandler {
		public void onActivityResult(int requestCode, int resultCode, Intent data);
	}
	
	public void setActivityResultHandler(ActivityResultHandler h) {
		// Clearing first keeps at most one handler: a second call replaces the first rather than
		// adding to it.
		_activityResultHandlers.clear();
		_activityResultHandlers.add(h);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		atlasLib = new TextureAtlas(this);
		TextureAtlas.initLibrary();

		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	
		ud = new CUserDefined(mActivity, mGLSurfaceView);

		// Request code 1 tags the storage-write request, and each outcome is reported through
		// nativeSendEvent as its own event name.
		permissionRequestSave = new PermissionRequest(
			this,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			1,
			new PermissionRequest.ResultHandler() {
				@Override
				public void onPermissionGranted(){
					Log.d( "PERMISSION SAVE", "Permission Granted" );
					CUserDefined.nativeSendEvent("save_permission_granted", "", "");
				}
				
				@Override
				public void onPermissionDenied(){
					Log.d( "PERMISSION SAVE", "Permission Denied" );
					CUserDefined.nativeSendEvent("save_permission_denied", "", "");
				}
			}
		);
		
		// Registration is what makes onCEvent fire. onDestroy undoes it.
		CEvent.register(this);
		
		// ### Splash Processing Area Start ###
		
		splash_finished = true;
		
		// Created on the UI thread, so the polling runnable and finishSplash run there. For
		// example, a load_finished event at 250 ms is seen by the poll at about 300 ms.
		load_check_looper_ = new Handler();
		// Reposts itself every 100 ms until both flags are true or the activity is destroyed. It
		// then stops reposting, so finishSplash runs once per poll chain.
		load_check_looper_.postDelayed(new Runnable() {
			@Override
			public void run() {
				Log.d( "SPLASH", "load_check_looper_" + splash_finished + " " + load_finished );
				if( splash_finished && load_finished ) {
					finishSplash();
				} else {
					load_check_looper_.postDelayed(this, 100);
				}
			}
		}, 100);

		// ### Splash Processing Area End ###
    }	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		CEvent.unregister(this);
		// Drops any poll still queued, so it won't run against a destroyed activity.
		load_check_looper_.removeCallbacksAndMessages(null);
	}

	@Override
	public void onCEvent(String event, String param1, String param2) {
		// Event names must match exactly, unknown events are ignored, and none of the branches
		// reads param1 or param2.
		if(event.equals("load_finished")) {
			load_finished = true;
		}
		else if( event.equals("request_save_permission") ) {
			// Starts the permission flow. The answer returns through onRequestPermissionsResult to
			// the handler built in onCreate.
			permissionRequestSave.request();
		} else if( event.equals( "show_install" ) == true ){
        	Uri uri = Uri.parse("https://instantapp.example/");
			Intent postInstallIntent = new Intent("action", uri);
    		// Shows the instant-app install prompt with request code 10, passing the intent to run
    		// after installation.
    		InstantApps.showInstallPrompt(mActivity, postInstallIntent, 10, "Install");
        }
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
	    // Passes every permission result on unfiltered, leaving the request-code check to
	    // PermissionRequest.
	    permissionRequestSave.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	private void finishSplash() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
					}
				});
			}
		});
		t.start();
		
		// A Handler on the UI thread sends splash_finished 2000 ms after finishSplash runs.
		new Handler().postDelayed(new Runnable() {
		    @Override
		    public void run() {
		    	CUserDefined.nativeSendEvent("splash_finished", "", "");
		    }
		}, 2000);
	}

	private void fadeOutAndHideImage(final ImageView img)
	{
    	Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
		                Animation fadeOut = new AlphaAnimation(1, 0);
		                fadeOut.setInterpolator(new AccelerateInterpolator());
		                fadeOut.setDuration(1000);
		                fadeOut.setAnimationListener(new Animation.AnimationListener()	{
		                    public void onAnimationEnd(Animation animation) {
		                        img.setVisibility(View.GONE);
		                    }
		                    public void onAnimationRepeat(Animation animation) {}
		                    public void onAnimationStart(Animation animation) {}
		                });
		                img.startAnimation(fadeOut);
					}
				});
			}
		});
		t.start();
    }
	
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		super.onActivityResult( requestCode, resultCode, data );
		// Request code 1 is treated as a video share. OK and CANCELED each send an event, any
		// other result code sends none, and the result extra is only logged.
		if( requestCode == 1 ) {
			if(resultCode == RESULT_OK){
				String result = data != null ? data.getStringExtra("result") : null;
				Log.d("SHARE", "onActivityResult OK: " + result);
				CUserDefined.nativeSendEvent("video_share_ok", "", "");
			} else if (resultCode == RESULT_CANCELED) {
				Log.d("SHARE", "onActivityResult CANCELED: " );
				CUserDefined.nativeSendEvent("video_share_canceled", "", "");
			}
		}
		
		for (ActivityResultHandler h : _activityResultHandlers) {
			h.onActivityResult(requestCode, resultCode, data);
		}
	}
}

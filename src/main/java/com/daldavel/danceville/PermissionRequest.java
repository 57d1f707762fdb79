package com.daldavel.danceville;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionRequest {

	public interface ResultHandler {
		void onPermissionGranted();
		void onPermissionDenied();
	}

	private Activity activity_ = null;
	private int requestCode_;
	private String permission_;
	private ResultHandler handler_ = null;

	public PermissionRequest(Activity activity, String permission, int requestCode, ResultHandler handler) {
		activity_ = activity;
		permission_ = permission;
		requestCode_ = requestCode;
		handler_ = handler;
	}

	public void request(){

		// Marshmallow+
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(activity_, permission_) != PackageManager.PERMISSION_GRANTED) {
				// When the rationale for permission_ is to be shown, this app's settings screen opens
				// and denial is reported at once, with no request made.
				if (ActivityCompat.shouldShowRequestPermissionRationale(activity_, permission_)){
					Uri packageURI = Uri.parse("package:" + activity_.getPackageName());
					Intent intent_perm = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
					activity_.startActivity(intent_perm);
					if(handler_ != null) handler_.onPermissionDenied();
				} else {
					// The answer comes back only if the activity forwards it to
					// onRequestPermissionsResult.
					ActivityCompat.requestPermissions(activity_, new String[]{permission_}, requestCode_);
				}

			} else if(handler_ != null)
				handler_.onPermissionGranted();
		} else if(handler_ != null) // granted at install
			handler_.onPermissionGranted();
	}

	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

		// Only the constructor's request code is handled, and only the first result is checked.
		if(requestCode == requestCode_){
			// Request Received
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) { // PERMISSION_GRANTED
				if(handler_ != null) handler_.onPermissionGranted();
			} else { // PERMISSION_DENIED
				if(handler_ != null) handler_.onPermissionDenied();
			}
		}

	}
}

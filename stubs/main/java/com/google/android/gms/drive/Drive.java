// Stand-in for the Drive API (the service is gone): the folder "drive" in the app's files dir stands for the Drive.
package com.google.android.gms.drive;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

public final class Drive {
	public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");

	public static DriveClient getDriveClient(Activity activity, GoogleSignInAccount account) {
		// The account is ignored here, whereas Drive authorizes its clients with it.
		return new DriveClient(activity);
	}

	public static DriveResourceClient getDriveResourceClient(Context context, GoogleSignInAccount account) {
		return new DriveResourceClient();
	}
}

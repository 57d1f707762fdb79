// Stand-in for the sign-in service's entry class: hands out a client and the signed-in account.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

public final class GoogleSignIn {
	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
		return new GoogleSignInClient(options);
	}

	public static GoogleSignInAccount getLastSignedInAccount(Context context) {
		// Never null here, unlike the service when nobody is signed in.
		return new GoogleSignInAccount();
	}
}

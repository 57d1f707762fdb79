// Stand-in for the sign-in service's client: gives the intent of the sign-in screen, carrying the requested scopes.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
	private final GoogleSignInOptions options;

	GoogleSignInClient(GoogleSignInOptions options) {
		this.options = options;
	}

	public Intent getSignInIntent() {
		return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").putExtra("scopes", options.scopes.toString());
	}
}

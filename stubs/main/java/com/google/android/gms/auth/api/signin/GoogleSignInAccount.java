// Stand-in for the sign-in service's account: the Drive stand-in needs no detail of it.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
}

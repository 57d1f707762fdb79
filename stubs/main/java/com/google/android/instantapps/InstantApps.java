// Stand-in for the instant apps library: the install prompt is the store's page of this app, started for result.
package com.google.android.instantapps;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class InstantApps {
	public static void showInstallPrompt(Activity activity, Intent postInstallIntent, int requestCode, String referrer) {
		Uri store = Uri.parse("market://details?id=" + activity.getPackageName() + "&referrer=" + Uri.encode(referrer));
		activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, store).putExtra(Intent.EXTRA_INTENT, postInstallIntent), requestCode);
	}
}

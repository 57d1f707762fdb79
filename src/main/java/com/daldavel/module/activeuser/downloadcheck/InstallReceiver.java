/*
 * Handles an install broadcast by reading its referrer extra, logging it even when it is null, and
 * saving it when present.
 */
package com.daldavel.module.activeuser.downloadcheck;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Keeps the install referrer for the download check in the app's preferences PREFS under
 * KEY_REFERRER. A broadcast without a referrer keeps nothing.
 */
public class InstallReceiver extends BroadcastReceiver {
    public static final String PREFS = "downloadcheck";
    public static final String KEY_REFERRER = "referrer";

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        Log.i("InstallReceiver", "referrer " + referrer);
        if (referrer != null) {
            // apply writes in the background, so onReceive returns without waiting on disk; a
            // later referrer overwrites the stored one.
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_REFERRER, referrer).apply();
        }
    }
}

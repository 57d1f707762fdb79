/*
 * Stores the application context of whatever context is passed, so an activity given here is not
 * kept alive.
 */
package com.daldavel.module.manager;

import android.content.Context;

/**
 * Keeps the application context the modules' network settings belong to; the UA network's
 * timeout is its Constants.Network.TIMEOUT (15000 ms).
 */
public class NetworkTimeoutProperties {

    private static Context context;

    public static void setContext(Context context) {
        NetworkTimeoutProperties.context = context.getApplicationContext();
    }
}

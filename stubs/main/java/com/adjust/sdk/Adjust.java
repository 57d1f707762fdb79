// Stand-in for the Adjust tracking SDK's entry class: each call only logs what it got under the tag "Adjust".
package com.adjust.sdk;

import android.content.Context;
import android.util.Log;

public class Adjust {
    public static void start(Context context) {
        Log.i("Adjust", "start(" + context.getPackageName() + ")");
    }

    public static void trackEvent(String eventName) {
        Log.i("Adjust", "trackEvent(" + eventName + ")");
    }

    public static void trackRevenue(String title, String description, int itemCount, String currency, String price, String refId) {
        Log.i("Adjust", "trackRevenue(" + title + ", " + description + ", " + itemCount + ", " + currency + ", " + price + ", " + refId + ")");
    }

    public static void onResume() {
        Log.i("Adjust", "onResume()");
    }

    public static void onPause() {
        Log.i("Adjust", "onPause()");
    }
}

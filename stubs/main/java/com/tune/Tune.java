// Stand-in for the MAT (Tune) tracking SDK's entry class: each call only logs what it got under the tag "Tune".
package com.tune;

import android.content.Context;
import android.util.Log;

public class Tune {
    public static void init(Context context) {
        Log.i("Tune", "init(" + context.getPackageName() + ")");
    }

    public static void measureEvent(String eventName) {
        Log.i("Tune", "measureEvent(" + eventName + ")");
    }

    public static void measurePurchase(String title, String description, int itemCount, String currency, String price, String refId) {
        Log.i("Tune", "measurePurchase(" + title + ", " + description + ", " + itemCount + ", " + currency + ", " + price + ", " + refId + ")");
    }

    public static void measureSession() {
        Log.i("Tune", "measureSession()");
    }
}

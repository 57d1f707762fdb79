// Stand-in for the Partytrack tracking SDK's entry class: each call only logs what it got under the tag "Partytrack".
package it.partytrack.sdk;

import android.content.Context;
import android.util.Log;

public class Partytrack {
    public static void start(Context context) {
        Log.i("Partytrack", "start(" + context.getPackageName() + ")");
    }

    public static void sendEvent(String eventName) {
        Log.i("Partytrack", "sendEvent(" + eventName + ")");
    }

    public static void sendPayment(String title, String description, int itemCount, String currency, String price, String refId) {
        Log.i("Partytrack", "sendPayment(" + title + ", " + description + ", " + itemCount + ", " + currency + ", " + price + ", " + refId + ")");
    }
}

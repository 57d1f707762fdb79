// Stand-in for the Partytrack tracking SDK's install-referrer receiver: logs the broadcast it got under the tag "Partytrack".
package it.partytrack.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("Partytrack", "ReferrerReceiver.onReceive(" + intent.getAction() + ", referrer=" + intent.getStringExtra("referrer") + ")");
    }
}

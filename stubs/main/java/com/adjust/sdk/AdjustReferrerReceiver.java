// Stand-in for the Adjust tracking SDK's install-referrer receiver: logs the broadcast it got under the tag "Adjust".
package com.adjust.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AdjustReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("Adjust", "AdjustReferrerReceiver.onReceive(" + intent.getAction() + ", referrer=" + intent.getStringExtra("referrer") + ")");
    }
}

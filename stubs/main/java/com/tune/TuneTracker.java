// Stand-in for the MAT (Tune) tracking SDK's install-referrer receiver: logs the broadcast it got under the tag "Tune".
package com.tune;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class TuneTracker extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("Tune", "TuneTracker.onReceive(" + intent.getAction() + ", referrer=" + intent.getStringExtra("referrer") + ")");
    }
}

/*
 * Fans one incoming broadcast out to four other receivers by building a fresh instance of each and
 * calling its onReceive with the same context and intent. The calls run one after another in the
 * order written, so an exception from one receiver keeps the later ones from seeing the broadcast.
 */
package com.daldavel.module.installreferrer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.adjust.sdk.AdjustReferrerReceiver;
import com.daldavel.module.activeuser.downloadcheck.InstallReceiver;
import com.tune.TuneTracker;

import it.partytrack.sdk.ReferrerReceiver;

public class MultiReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent){
        Log.i("MultiReferrerReceiver", "MultiReferrerReceiver onReceive");
        ReferrerReceiver partyRecv = new ReferrerReceiver();
        partyRecv.onReceive(context, intent);
        AdjustReferrerReceiver adjustRecv = new AdjustReferrerReceiver();
        adjustRecv.onReceive(context, intent);
        TuneTracker tuneRecv = new TuneTracker();
        tuneRecv.onReceive(context, intent);
        InstallReceiver auRecv = new InstallReceiver();
        auRecv.onReceive(context, intent);
    }
}

/*
 * Checks that a single INSTALL_REFERRER broadcast to the app's own package is handed by
 * MultiReferrerReceiver to four receivers in a fixed order, each logging the action and the
 * referrer extra. It also checks that InstallReceiver saves the referrer in its preferences only
 * when the extra is present.
 */
package com.daldavel.module.installreferrer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.daldavel.module.activeuser.downloadcheck.InstallReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MultiReferrerReceiverTest {
    /**
     * Keeps messages from the receiving tags only, in logging order, so the order of the four
     * receivers is part of the comparison.
     */
    private static List<String> receiverLogs() {
        List<String> got = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (Arrays.asList("MultiReferrerReceiver", "Partytrack", "Adjust", "Tune", "InstallReceiver").contains(item.tag)) {
                got.add(item.msg);
            }
        }
        return got;
    }

    /**
     * Builds the expected lines for one referrer value. First comes the dispatcher's own line,
     * then three receivers logging action and extra, then InstallReceiver logging the value, which
     * reads null when the extra is missing.
     */
    private static List<String> expected(String referrer) {
        String got = "(com.android.vending.INSTALL_REFERRER, referrer=" + referrer + ")";
        return Arrays.asList("MultiReferrerReceiver onReceive", "ReferrerReceiver.onReceive" + got, "AdjustReferrerReceiver.onReceive" + got,
            "TuneTracker.onReceive" + got, "referrer " + referrer);
    }

    @Test
    public void installReferrerBroadcastReachesTheFourReceiversInOrder() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences(InstallReceiver.PREFS, 0);
        // setPackage limits the broadcast to this app's own receivers.
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName());

        app.sendBroadcast(intent);
        // The broadcast is delivered on the main looper, so the looper is idled before the logs
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(expected(null), receiverLogs());
        // Without the extra, nothing is stored under KEY_REFERRER.
        assertNull(prefs.getString(InstallReceiver.KEY_REFERRER, null));

        // The log is cleared so the second broadcast's lines are compared on their own.
        ShadowLog.clear();
        app.sendBroadcast(intent.putExtra("referrer", "utm_source=test"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(expected("utm_source=test"), receiverLogs());
        assertEquals("utm_source=test", prefs.getString(InstallReceiver.KEY_REFERRER, null));
    }
}

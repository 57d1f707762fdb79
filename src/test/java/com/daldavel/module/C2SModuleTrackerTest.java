/*
 * Checks C2SModuleTracker and the tracking manager through what the tracker tags log. SendEvent
 * sends a named event, or a revenue event, to all three trackers, and rejects bad JSON or bad
 * arguments before any tracker is called. SetEnable switches trackers off by name. Starting the
 * activity sends an Update event only when the installed version code is newer than the one stored
 * in preferences, and the manager logs each lifecycle step.
 */
package com.daldavel.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;

import com.daldavel.feature.GameActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class C2SModuleTrackerTest {
	/** What the tracker SDK stand-ins and the tracking manager logged ("tag message"), when it holds the word. */
	static List<String> trackerLogs(String word) {
		// The word is matched against tag plus message, so a word can also select by tag, as
		// "Adjust on" does below.
		List<String> got = new ArrayList<String>();
		for(ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// Only these four tags are kept, in logging order, so the order of the three trackers
			// is part of what is compared.
			if(Arrays.asList("Partytrack", "Adjust", "Tune", "C2STrackingManager").contains(item.tag) && (item.tag + " " + item.msg).contains(word)) {
				got.add(item.tag + " " + item.msg);
			}
		}
		return got;
	}

	@Test
	public void sendEventReachesEachTrackerOrFailsOnItsArgument() {
		Robolectric.buildActivity(GameActivity.class).setup();
		assertNull(C2SModuleTracker.SendEvent("{\"event\":\"Login\"}").code);
		assertEquals(Arrays.asList("Partytrack sendEvent(Login)", "Adjust trackEvent(Login)", "Tune measureEvent(Login)"), trackerLogs("Login"));

		String revenue = "\"revenue\":{\"title\":\"Gem\",\"description\":\"d\",\"itemCount\":1,\"currency\":\"USD\",\"price\":\"1.99\"";
		// A revenue event needs title, description, itemCount, currency, price and transactionId.
		// The price, given as the string "1.99", is logged as 1.99.
		assertNull(C2SModuleTracker.SendEvent("{\"event\":\"Buy\"," + revenue + ",\"transactionId\":\"T1\"}}").code);
		assertEquals(Arrays.asList("Partytrack sendPayment(Gem, d, 1, USD, 1.99, T1)", "Adjust trackRevenue(Gem, d, 1, USD, 1.99, T1)",
			"Tune measurePurchase(Gem, d, 1, USD, 1.99, T1)"), trackerLogs("Gem"));

		ShadowLog.clear();
		// Revenue with only a title fails with InvalidArg, and so does revenue without an event
		// name on the next line.
		assertEquals(C2SModuleError.Code.InvalidArg, C2SModuleTracker.SendEvent("{\"event\":\"Buy\",\"revenue\":{\"title\":\"Gem\"}}").code);
		assertEquals(C2SModuleError.Code.InvalidArg, C2SModuleTracker.SendEvent("{" + revenue + "}}").code);
		assertEquals(C2SModuleError.Code.InvalidJsonFormat, C2SModuleTracker.SendEvent("{bad").code);
		// Null and empty input give InvalidArg rather than the JSON format error that malformed
		// input like "{bad" gives.
		assertEquals(C2SModuleError.Code.InvalidArg, C2SModuleTracker.SendEvent((String)null).code);
		assertEquals(C2SModuleError.Code.InvalidArg, C2SModuleTracker.SendEvent("").code);
		// Every tracker call logs a message containing "(", so an empty list proves that no
		// rejected call reached any tracker.
		assertEquals(new ArrayList<String>(), trackerLogs("("));
	}

	@Test
	public void setEnableTurnsTrackersOffByName() {
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		// An unknown tracker name and an empty object are both rejected.
		assertEquals(C2SModuleError.Code.InvalidArg, C2SModuleTracker.SetEnable("{\"Other\":true}").code);
		assertEquals(C2SModuleError.Code.InvalidArg, C2SModuleTracker.SetEnable("{}").code);
		assertNull(C2SModuleTracker.SetEnable("{\"Adjust\":false}").code);
		C2SModuleTracker.SendEvent("{\"event\":\"Login\"}");
		// Only the disabled tracker is skipped; the other two still receive the event, in their
		// usual order.
		assertEquals(Arrays.asList("Partytrack sendEvent(Login)", "Tune measureEvent(Login)"), trackerLogs("Login"));
		controller.pause();
		// The disabled tracker logs only the onResume from setup; pausing after it was turned off
		// logs no onPause for it.
		assertEquals(Arrays.asList("Adjust onResume()"), trackerLogs("Adjust on"));
	}

	@Test
	public void startSendsUpdateForANewerInstallAndFollowsTheActivity() {
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = app.getSharedPreferences("GameActivity", 0);
		ActivityController<GameActivity> first = Robolectric.buildActivity(GameActivity.class).setup();
		assertEquals(new ArrayList<String>(), trackerLogs("Update"));
		// The first run stores version code 1 and sends no Update.
		assertEquals(1, prefs.getInt("trackingupdateeventcheck", 0));
		first.pause().resume().pause().stop();
		assertEquals(Arrays.asList("C2STrackingManager onStart", "C2STrackingManager onResume", "C2STrackingManager onPause",
			"C2STrackingManager onResume", "C2STrackingManager onPause", "C2STrackingManager onStop"), trackerLogs("C2STrackingManager on"));
		// Each resume logs a session call plus one tracker's onResume, and each pause logs that
		// tracker's onPause. Start and stop reach only the manager.
		assertEquals(Arrays.asList("Adjust onResume()", "Tune measureSession()", "Adjust onPause()", "Adjust onResume()",
			"Tune measureSession()", "Adjust onPause()"), trackerLogs("()"));

		// Raising the installed version code to 2 makes the next start see a version newer than
		// the stored 1, so it sends Update and stores 2.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		Robolectric.buildActivity(GameActivity.class).setup();
		assertEquals(Arrays.asList("Partytrack sendEvent(Update)", "Adjust trackEvent(Update)", "Tune measureEvent(Update)"), trackerLogs("Update"));
		assertEquals(2, prefs.getInt("trackingupdateeventcheck", 0));
	}
}

/*
 * Checks GameActivity start-up by reading the messages the Engine class logs under its tag, in
 * logging order. The first test moves the main looper's clock forward in steps to show that the
 * splash-finished event comes after nativeStart, is not sent within the first second, and is sent
 * exactly once. The second destroys the activity right after creation and shows that letting three
 * seconds pass logs nothing under the SPLASH tag.
 */
package com.daldavel.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.daldavel.stubs.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GameActivityStartTest {
	/**
	 * Reads the whole shared log on every call, so each result also holds earlier entries, and
	 * indexOf on it gives the order in which engine calls happened.
	 */
	private static List<String> engine() {
		List<String> received = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Engine.TAG)) received.add(item.msg);
		return received;
	}

	@Test
	public void splashEndsAfterTheEngineHasLoaded() {
		Robolectric.buildActivity(GameActivity.class).setup();
		assertTrue(engine().contains("nativeStart()"));
		// One second is not enough for the splash to end; two more seconds, three in all, must be.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertFalse(engine().contains("nativeSendEvent(splash_finished, , )"));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		List<String> received = engine();
		String splash = "nativeSendEvent(splash_finished, , )";
		// A missing splash event gives indexOf -1, which is below nativeStart's index, so this
		// check also proves the event was sent; the next check proves it was sent only once.
		assertTrue(received.indexOf(splash) > received.indexOf("nativeStart()"));
		assertEquals(received.indexOf(splash), received.lastIndexOf(splash));
	}

	@Test
	public void destroyBeforeLoadingEndsTheSplashPoll() {
		Robolectric.buildActivity(GameActivity.class).create().destroy();
		// Clearing the log after destroy leaves only what delayed work could still log while the
		// clock runs on.
		ShadowLog.clear();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertTrue(ShadowLog.getLogsForTag("SPLASH").isEmpty());
	}
}

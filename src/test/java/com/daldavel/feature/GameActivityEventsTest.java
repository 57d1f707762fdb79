/*
 * Checks how GameActivity routes engine events, permission results, PermissionRequest outcomes and
 * share results. Before each test, CEvent's private handler list is emptied by reflection, a
 * resumed GameActivity is started, and the log is cleared so only what happens in the test is
 * seen. engine() gives the event names sent to the engine since its last call, then clears the log
 * again.
 */
package com.daldavel.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.daldavel.danceville.CEvent;
import com.daldavel.danceville.CUserDefined;
import com.daldavel.danceville.PermissionRequest;
import com.daldavel.stubs.Engine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameActivityEventsTest {
	private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
	private ActivityController<GameActivity> controller;
	private GameActivity activity;

	@Before
	public void start() throws Exception {
		// handlers is not visible from this package, so reflection is used to reach it.
		java.lang.reflect.Field handlers = CEvent.class.getDeclaredField("handlers");
		handlers.setAccessible(true);
		((List<?>) handlers.get(null)).clear(); // activities other tests left undestroyed
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
		ShadowLog.clear();
	}

	@After
	public void end() {
		// engineEventsAreRouted destroys the activity itself, so teardown runs only on a live one.
		if (!activity.isDestroyed()) controller.pause().stop().destroy();
	}

	private static List<String> engine() {
		List<String> received = new ArrayList<String>();
		// Strips the nativeSendEvent wrapper and its two empty values, so nativeSendEvent(x, , )
		// becomes x; other Engine messages such as nativePause() stay as they are.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Engine.TAG)) received.add(item.msg.replace("nativeSendEvent(", "").replace(", , )", ""));
		ShadowLog.clear();
		return received;
	}

	@Test
	public void engineEventsAreRouted() {
		CUserDefined.sendCEvent("request_save_permission", "", "");
		// request_save_permission asks for a permission with request code 1 and sends nothing to
		// the engine.
		assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
		assertEquals(List.of(), engine());
		CUserDefined.sendCEvent("show_install", "", "");
		ShadowActivity.IntentForResult install = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(10, install.requestCode);
		// show_install opens the store page for the app's package with referrer Install, for
		// result with code 10.
		assertEquals("market://details?id=com.daldavel.feature&referrer=Install", install.intent.getDataString());
		shadowOf(activity).clearNextStartedActivities();
		CUserDefined.sendCEvent("no_such_event", "", "");
		// An unknown event is ignored: no engine event and no started activity.
		assertEquals(List.of(), engine());
		assertNull(shadowOf(activity).getNextStartedActivity());
		controller.pause().stop().destroy();
		CUserDefined.sendCEvent("request_save_permission", "", "");
		// After destroy the event does nothing; the log holds only the teardown's pause, asset
		// release and destroy calls.
		assertEquals(List.of("nativePause()", "nativeReleaseAssetManager()", "nativeDestroy()"), engine());
	}

	@Test
	public void permissionResultsAndRequests() {
		String[] asked = {WRITE};
		activity.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_GRANTED});
		activity.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_DENIED});
		activity.onRequestPermissionsResult(1, asked, new int[0]);
		activity.onRequestPermissionsResult(2, asked, new int[] {PackageManager.PERMISSION_GRANTED});
		// Code 1 turns a grant into save_permission_granted and a denial or an empty result into
		// save_permission_denied; code 2 sends nothing.
		assertEquals(List.of("save_permission_granted", "save_permission_denied", "save_permission_denied"), engine());

		final List<String> outcomes = new ArrayList<String>();
		PermissionRequest request = new PermissionRequest(activity, WRITE, 1, new PermissionRequest.ResultHandler() {
			public void onPermissionGranted() { outcomes.add("granted"); }
			public void onPermissionDenied() { outcomes.add("denied"); }
		});
		shadowOf(activity.getApplication()).grantPermissions(WRITE);
		// When the permission is already held, request() calls onPermissionGranted at once.
		request.request();
		assertEquals(List.of("granted"), outcomes);

		shadowOf(activity.getApplication()).denyPermissions(WRITE);
		request.request();
		// Denied with no rationale to show: it asks the system again, using the request's code 1
		// for WRITE.
		assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
		assertEquals(List.of(WRITE), List.of(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
		request.request();
		// Denied with a rationale to show: it opens this app's details settings page and reports
		// denied.
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:com.daldavel.feature", settings.getDataString());
		assertEquals(List.of("granted", "denied"), outcomes);
		// A null handler still lets request() ask for the permission.
		new PermissionRequest(activity, Manifest.permission.CAMERA, 2, null).request();
		assertEquals(List.of(Manifest.permission.CAMERA), List.of(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22); // granted at install
		request.request();
		// Below API 23, request() reports granted without asking, even though WRITE is still
		// denied.
		assertEquals(List.of("granted", "denied", "granted"), outcomes);
	}

	@Test
	public void requestCodeOneIsAShareResult() {
		final List<Integer> handled = new ArrayList<Integer>();
		activity.setActivityResultHandler(new GameActivity.ActivityResultHandler() {
			public void onActivityResult(int requestCode, int resultCode, Intent data) { handled.add(resultCode); }
		});
		// With code 1, OK sends video_share_ok and CANCELED sends video_share_canceled; any other
		// result code sends nothing.
		activity.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("result", "sent"));
		activity.onActivityResult(1, Activity.RESULT_CANCELED, null);
		activity.onActivityResult(1, Activity.RESULT_FIRST_USER, null);
		assertEquals(List.of("video_share_ok", "video_share_canceled"), engine());
		// The handler set with setActivityResultHandler still gets all three results, in order.
		assertEquals(List.of(Activity.RESULT_OK, Activity.RESULT_CANCELED, Activity.RESULT_FIRST_USER), handled);
	}
}

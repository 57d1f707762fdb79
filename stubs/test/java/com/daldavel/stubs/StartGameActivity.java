package com.daldavel.stubs;

import com.daldavel.feature.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The start of GameActivity under Robolectric, with the stand-ins of stubs/ in place of the engine
 * and the outside services: create, start, resume, the splash (the engine answers load_finished,
 * splash_finished follows 2 s later), then pause and destroy. Prints what the engine received.
 * Run: mvn -q test -Dtest=StartGameActivity
 */
@RunWith(RobolectricTestRunner.class)
public class StartGameActivity {
	@Test
	public void start() {
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		controller.pause().stop().destroy();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Engine.TAG)) {
			System.out.println("engine: " + item.msg);
		}
	}
}

package com.daldavel.stubs;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.daldavel.TextureAtlasLibrary.OrcActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start of the texture-atlas library's OrcActivity under Robolectric, with the engine's
 * stand-in: its GL view gets a size, a touch and a BACK key. Prints what the engine received.
 * Run: mvn -q test -Dtest=StartOrcActivity
 */
@RunWith(RobolectricTestRunner.class)
public class StartOrcActivity {
	@Test
	public void start() throws InterruptedException {
		ActivityController<OrcActivity> controller = Robolectric.buildActivity(OrcActivity.class).setup();
		ViewGroup content = controller.get().findViewById(android.R.id.content);
		View glView = ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		long now = SystemClock.uptimeMillis();
		glView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40f, 60f, 0));
		System.out.println("BACK consumed: " + glView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// The touch reaches the engine on the GL thread.
		for (int i = 0; i < 50 && ShadowLog.getLogsForTag(Engine.TAG).size() < 3; i++) {
			Thread.sleep(20);
		}
		controller.pause().stop().destroy();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Engine.TAG)) {
			System.out.println("engine: " + item.msg);
		}
	}
}

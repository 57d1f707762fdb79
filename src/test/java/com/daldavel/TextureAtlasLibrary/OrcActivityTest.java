/*
 * Starts OrcActivity and checks, through the log, what it hands to the engine: the GL context
 * attributes at start, the surface size after layout, each touch phase with its pointers, and
 * which keys the view consumes. Engine calls are read back from the tag "Engine", so the asserts
 * depend on the exact message text logged for each native call.
 */
package com.daldavel.TextureAtlasLibrary;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class OrcActivityTest {
	// Pointer i (id i) at (x + 20i, y + 20i), for the first `count` pointers.
	private static MotionEvent touch(int action, int count, float x, float y) {
		PointerProperties[] props = new PointerProperties[count];
		PointerCoords[] coords = new PointerCoords[count];
		for (int i = 0; i < count; i++) {
			props[i] = new PointerProperties();
			props[i].id = i;
			coords[i] = new PointerCoords();
			coords[i].x = x + 20 * i;
			coords[i].y = y + 20 * i;
		}
		long now = SystemClock.uptimeMillis();
		// After the coordinates come metaState 0, buttonState 0, x and y precision 1, deviceId 0,
		// edgeFlags 0, source 0 and flags 0.
		return MotionEvent.obtain(now, now, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private static List<String> logs(String tag, String prefix) {
		// Keeps, in logged order, only the message texts that start with prefix; an empty prefix
		// keeps them all.
		return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).filter(m -> m.startsWith(prefix)).collect(Collectors.toList());
	}

	@Test
	public void forwardsSizeTouchesAndKeys() throws InterruptedException {
		OrcActivity activity = Robolectric.buildActivity(OrcActivity.class).setup().get();
		// The context-attribute query must be the very first engine call logged.
		assertEquals("getGLContextAttrs()", logs("Engine", "").get(0));
		assertEquals(List.of("VAL8", "VAL8", "VAL8", "VAL8", "VAL16", "VAL0"), logs("OrcActivity", "VAL"));
		OrcGLSurFaceView view = activity.mGLSurfaceView;
		// Laying the view out at a new size must reach the engine as a surface change of 640 by
		// 480.
		view.layout(0, 0, 640, 480);
		assertTrue(logs("Engine", "").contains("nativeOnSurfaceChanged(640, 480)"));

		// Puts pointer index 1 into the action's pointer-index bits, so the POINTER_DOWN and
		// POINTER_UP below act on the second pointer.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 10, 20));
		// The second pointer sits at (10 + 20, 20 + 20) = (30, 40), which is the second begin
		// expected below.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, 2, 10, 20));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 2, 11, 21));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | second, 2, 11, 21));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 1, 12, 22));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, 1, 13, 23));
		// The view queues the touches on its GL thread.
		for (int i = 0; i < 100 && logs("Engine", "nativeTouches").size() < 6; i++) Thread.sleep(50);
		// Begin and end carry only the acting pointer, while move and cancel carry arrays for
		// every pointer in the event. For example, the move at (11, 21) gives the second pointer
		// 31 and 41.
		assertEquals(List.of("nativeTouchesBegin(0, 10.0, 20.0)", "nativeTouchesBegin(1, 30.0, 40.0)",
				"nativeTouchesMove([0, 1], [11.0, 31.0], [21.0, 41.0])", "nativeTouchesEnd(1, 31.0, 41.0)",
				"nativeTouchesEnd(0, 12.0, 22.0)", "nativeTouchesCancel([0], [13.0], [23.0])"), logs("Engine", "nativeTouches"));

		// BACK, MENU, the D-pad, ENTER and MEDIA_PLAY_PAUSE are consumed; A is not.
		for (int key : new int[] { 4, 82, 19, 20, 21, 22, 23, 66, 85 }) {
			assertTrue(view.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key)));
		}
		assertFalse(view.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
	}
}

/*
 * Checks the wrapper layer between GameActivity and the engine by reading engine calls back from
 * the Engine tag's log. Touches on the GL view are scaled from display size to design size before
 * they reach the engine on the GL thread. Text fields created by id are placed on the frame
 * layout, report their events through nativeOnResult, and apply property changes once the main
 * looper runs. The activity lifecycle drives the kernel state manager and the engine's start,
 * pause, resume and destroy calls.
 */
package com.daldavel.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Point;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.daldavel.feature.GameActivity;
import com.daldavel.stubs.Engine;
import com.daldavel.wrapper.function.CFunction;
import com.daldavel.wrapper.kernel.CWrapperData;
import com.daldavel.wrapper.kernel.CWrapperKernelStateManager;
import com.daldavel.wrapper.kernel.CWrapperKernelStateManager.EInternalKernelState;
import com.daldavel.wrapper.ui.CTextInput;
import com.daldavel.wrapper.ui.CTextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WrapperKernelTest {
	/**
	 * Returns engine messages with the given prefix, in logging order. It reads the whole shared
	 * log, so earlier entries from the same test are included.
	 */
	private static List<String> engine(String prefix) {
		List<String> received = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Engine.TAG)) {
			if (item.msg.startsWith(prefix)) received.add(item.msg);
		}
		return received;
	}

	/**
	 * Dispatches one single-pointer event at view coordinates, using the current uptime as both
	 * the down time and the event time.
	 */
	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** The engine sets the design size in CWrapperData, as it does through JNI. */
	private static void setOriginalSize(int width, int height) throws Exception {
		// Writes both private fields by reflection, choosing width or height by how the field name
		// ends.
		for (String name : new String[] {"mOriginalWidth", "mOriginalHeight"}) {
			Field field = CWrapperData.class.getDeclaredField(name);
			field.setAccessible(true);
			field.setInt(CWrapperData.getInstance(), name.endsWith("Width") ? width : height);
		}
	}

	@Test
	public void touchesAreConvertedAndDraggingOutEndsThem() throws Exception {
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		// The GL view is the frame layout's first child; text fields are added after it.
		View glView = activity.getFrameLayout().getChildAt(0);
		setOriginalSize(800, 600);
		try {
			// With a design size of 800x600 laid out on 1600x1200, display coordinates are halved:
			// (100, 50) becomes (50, 25), and the reverse conversion gives (100, 50) back.
			glView.layout(0, 0, 1600, 1200);
			assertEquals(1600, CWrapperData.getInstance().getDisplayWidth());
			assertEquals(new Point(50, 25), CFunction.convertDisplaytoOriginal(new Point(100, 50)));
			assertEquals(new Point(100, 50), CFunction.convertOriginaltoDisplay(new Point(50, 25)));

			// Trace: the down at (100, 50) gives event 1 at (50, 25), and the move to (200, 100)
			// gives event 2 at (100, 50). Dragging out to x 1700 ends the touch with event 3 at
			// the edge, x 800. The move at 1800 sends nothing. Coming back in at x 300 starts
			// again with event 1 at (150, 50), and the up sends event 3.
			touch(glView, MotionEvent.ACTION_DOWN, 100, 50);
			touch(glView, MotionEvent.ACTION_MOVE, 200, 100);
			touch(glView, MotionEvent.ACTION_MOVE, 1700, 100);
			touch(glView, MotionEvent.ACTION_MOVE, 1800, 100);
			touch(glView, MotionEvent.ACTION_MOVE, 300, 100);
			touch(glView, MotionEvent.ACTION_UP, 300, 100);
			touch(glView, MotionEvent.ACTION_DOWN, 1700, 100); // pressed outside, it begins on entering
			// Moving inside from the outside press gives event 1 at (150, 50), and the cancel
			// gives event 3, for seven events in all.
			touch(glView, MotionEvent.ACTION_MOVE, 300, 100);
			touch(glView, MotionEvent.ACTION_CANCEL, 300, 100);
			// The engine takes touches on the GL thread.
			for (int i = 0; i < 100 && engine("nativeAddEvent").size() < 7; i++) Thread.sleep(20);
			assertEquals(List.of("nativeAddEvent(1, 50, 25, 1, 1)", "nativeAddEvent(2, 100, 50, 1, 1)",
					"nativeAddEvent(3, 800, 50, 1, 1)", "nativeAddEvent(1, 150, 50, 1, 1)",
					"nativeAddEvent(3, 150, 50, 1, 1)", "nativeAddEvent(1, 150, 50, 1, 1)",
					"nativeAddEvent(3, 150, 50, 1, 1)"), engine("nativeAddEvent"));
		} finally {
			// CWrapperData is a singleton, so the design size is zeroed again even when an
			// assertion fails; otherwise later tests would still scale their touches.
			setOriginalSize(0, 0);
		}
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void textFieldReportsToTheEngineAndTakesItsSettings() {
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		FrameLayout frameLayout = activity.getFrameLayout();
		// Creates field 7 from four values; the second value, 20, becomes the top margin. The view
		// only exists once the main looper has been idled.
		CTextInput.create(7, new int[] {10, 20, 100, 30}, 0);
		ShadowLooper.idleMainLooper();
		// The EditText sits inside its own FrameLayout, which is the frame layout's second child.
		EditText editText = (EditText) ((FrameLayout) frameLayout.getChildAt(1)).getChildAt(0);
		assertEquals(View.VISIBLE, editText.getVisibility());
		assertEquals(20, ((FrameLayout.LayoutParams) editText.getLayoutParams()).topMargin);
		// The text size follows the field's property value and is checked at the xhdpi density
		// that the Config sets.
		assertEquals(CTextInput.get(7).getPropertyTextSize(), editText.getTextSize(), 0);

		editText.setText("hi");
		editText.requestFocus();
		editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
		ShadowLooper.idleMainLooper();
		// Setting text, taking focus and pressing done give the engine four results for id 7, in
		// this order.
		assertEquals(List.of("nativeOnResult(7, 2)", "nativeOnResult(7, 0)", "nativeOnResult(7, 3)", "nativeOnResult(7, 1)"),
				engine("nativeOnResult"));
		// The typed text has become the field's text property.
		assertEquals("hi", CTextInput.get(7).getPropertyText());

		CTextInputLayout field = CTextInput.get(7);
		// With keyboard-always-show set, the done action keeps focus, as hasFocus below shows.
		field.setPropertyKeyboardAlwaysShow(true);
		editText.requestFocus();
		editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// The length limit is set before the text, so the length filter cuts "abcdefgh" to five
		// characters.
		field.setPropertyMaxTextLength(5);
		field.setPropertyText("abcdefgh");
		// As checked below, horizontal alignment 2 gives centre gravity, secure gives the password
		// variation, and return key type 0 gives IME_ACTION_GO.
		field.setPropertyTextAlignmentHorizontal(2);
		field.setPropertyTextColor(Color.RED);
		field.setPropertyKeyboardType(2);
		field.setPropertyReturnKeyType(0);
		field.setPropertySecure(true);
		field.setPropertyAutoCapitalizationType(0);
		field.setPropertyPlaceHolder("name");
		// The view updates from these setters are run before anything is checked.
		ShadowLooper.idleMainLooper();
		assertTrue(editText.hasFocus());
		assertEquals(5, ((InputFilter.LengthFilter) editText.getFilters()[0]).getMax());
		assertEquals("abcde", editText.getText().toString());
		assertEquals(Gravity.CENTER_HORIZONTAL, editText.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		assertEquals(Color.RED, editText.getCurrentTextColor());
		assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, editText.getInputType() & InputType.TYPE_MASK_VARIATION);
		assertEquals(EditorInfo.IME_ACTION_GO, editText.getImeOptions() & EditorInfo.IME_MASK_ACTION);
		assertEquals("name", editText.getHint().toString());

		// Destroying field 7 detaches its container, leaving the GL view as the only child.
		CTextInput.destroy(7);
		ShadowLooper.idleMainLooper();
		assertNull(editText.getParent());
		assertEquals(1, frameLayout.getChildCount());
	}

	@Test
	public void lifecycleDrivesTheKernelStates() {
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		// After setup the kernel is RUNNING; pause and resume switch it between PAUSED and
		// RUNNING.
		assertEquals(EInternalKernelState.RUNNING, CWrapperKernelStateManager.getCurrentState());
		controller.pause();
		assertEquals(EInternalKernelState.PAUSED, CWrapperKernelStateManager.getCurrentState());
		controller.resume();
		assertEquals(EInternalKernelState.RUNNING, CWrapperKernelStateManager.getCurrentState());
		controller.pause().stop().destroy();
		// Only the four lifecycle calls are kept, so other native calls cannot disturb the order
		// that is compared.
		assertEquals(List.of("nativeStart()", "nativePause()", "nativeResume()", "nativePause()", "nativeDestroy()"),
				engine("native").stream().filter(m -> m.matches("native(Start|Pause|Resume|Destroy)\\(\\)")).toList());
		// The asset manager is set once at start and released once at destroy.
		assertEquals(List.of("nativeSetAssetManager(true)", "nativeReleaseAssetManager()"), engine("native").stream()
				.filter(m -> m.contains("AssetManager")).toList());
		// Once the activity is destroyed, setting a state throws NullPointerException.
		assertThrows(NullPointerException.class, () -> CWrapperKernelStateManager.setState(EInternalKernelState.RUNNING));
	}
}

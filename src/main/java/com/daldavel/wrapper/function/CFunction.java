/*
 * Holds process-wide statics that initialize and onSizeChanged set, and that the other helpers
 * read. runOnUiThread needs initialize to have run and uninitialize not to have been called,
 * because it uses the stored activity directly.
 */
package com.daldavel.wrapper.function;

import android.app.Activity;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Static helpers for the wrappers: the activity, the UI thread, and the scale between the game's
 * original (design) size and the display size. Until the first size change both sizes are 0 and
 * points pass unchanged.
 */
public class CFunction {
	private static Activity mActivity = null;

	private static int mOriginalWidth = 0;
	private static int mOriginalHeight = 0;
	private static int mDisplayWidth = 0;
	private static int mDisplayHeight = 0;

	public static void initialize(Activity activity, GLSurfaceView glSurfaceView) {
		mActivity = activity;
	}

	public static void uninitialize() {
		mActivity = null;
	}

	public static void onSizeChanged(int originalWidth, int originalHeight, int displayWidth, int displayHeight) {
		mOriginalWidth = originalWidth;
		mOriginalHeight = originalHeight;
		mDisplayWidth = displayWidth;
		mDisplayHeight = displayHeight;
	}

	/**
	 * With original 800x600 and display 1600x1200, display (100,50) gives original (50,25).
	 */
	public static Point convertDisplaytoOriginal(Point point) {
		return new Point(scale(point.x, mOriginalWidth, mDisplayWidth), scale(point.y, mOriginalHeight, mDisplayHeight));
	}

	public static Point convertOriginaltoDisplay(Point point) {
		return new Point(scale(point.x, mDisplayWidth, mOriginalWidth), scale(point.y, mDisplayHeight, mOriginalHeight));
	}

	private static int scale(int value, int to, int from) {
		// The long product keeps large values from overflowing before the division, and the cast
		// truncates toward zero. For example, 101 * 1600 / 800 gives 202, but 3 * 800 / 1600 gives
		// 1.
		return (from == 0) ? value : (int) ((long) value * to / from);
	}

	public static void runOnUiThread(Runnable runnable) {
		mActivity.runOnUiThread(runnable);
	}

	public static Activity getActivity() {
		return mActivity;
	}

	/**
	 * Places the view, a child of layout, at the frame given in original coordinates.
	 */
	public static void setControlByPX(FrameLayout layout, View view, int x, int y, int width, int height) {
		Point origin = convertOriginaltoDisplay(new Point(x, y));
		// The size goes through the same point conversion, so width scales by the x ratio and
		// height by the y ratio. With original 800x600 on a 1600x1200 display, a 100x40 frame at
		// (10,20) becomes 200x80 at (20,40).
		Point size = convertOriginaltoDisplay(new Point(width, height));
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size.x, size.y);
		params.leftMargin = origin.x;
		params.topMargin = origin.y;
		layout.updateViewLayout(view, params);
	}
}

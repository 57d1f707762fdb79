/*
 * Process-wide singleton holding the display size, which only this package can write (the
 * activity's layout listener does), and the original size. Each original getter falls back to the
 * display value while its stored original value is 0 or less.
 */
package com.daldavel.wrapper.kernel;

/**
 * The display size is the GL view's. The original (design) size is the engine's to set; until it
 * does, it equals the display size.
 */
public class CWrapperData {
	private static CWrapperData mInstance = new CWrapperData();

	private int mOriginalWidth = 0;
	private int mOriginalHeight = 0;
	private int mDisplayWidth = 0;
	private int mDisplayHeight = 0;

	public static CWrapperData getInstance() {
		return mInstance;
	}

	void setDisplaySize(int width, int height) {
		mDisplayWidth = width;
		mDisplayHeight = height;
	}

	public int getOriginalWidth() {
		// For example, with original width 0 and display width 640 this gives 640; once the
		// original width is 720 it gives 720.
		return (mOriginalWidth > 0) ? mOriginalWidth : mDisplayWidth;
	}

	public int getOriginalHeight() {
		return (mOriginalHeight > 0) ? mOriginalHeight : mDisplayHeight;
	}

	public int getDisplayWidth() {
		return mDisplayWidth;
	}

	public int getDisplayHeight() {
		return mDisplayHeight;
	}
}

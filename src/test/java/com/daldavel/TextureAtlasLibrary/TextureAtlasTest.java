/*
 * Checks TextureAtlasFunction with native graphics: it renders text into a 2048 by 512 RGBA byte
 * map, and the test checks which row bands hold white pixels. It also measures text boxes against
 * the paint's line height, checks that a char wider than the box wraps, and checks that bytes
 * which are no image decode to an empty map.
 */
package com.daldavel.TextureAtlasLibrary;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.daldavel.TextureAtlasLibrary.TextureAtlas.TextureAtlasFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextureAtlasTest {
	// Counts opaque white pixels (RGBA bytes) in rows [top, bottom) and columns [left, right).
	private static int white(byte[] map, int top, int bottom, int left, int right) {
		int count = 0;
		for (int y = top; y < bottom; y++) {
			for (int x = left; x < right; x++) {
				// The map is row-major RGBA, 2048 pixels wide; for example, pixel x 3, y 1 starts
				// at byte (1 * 2048 + 3) * 4 = 8204.
				int i = (y * 2048 + x) * 4;
				// Opaque white is 0xFF in all four bytes, and a signed Java byte reads 0xFF as -1.
				if (map[i] == -1 && map[i + 1] == -1 && map[i + 2] == -1 && map[i + 3] == -1) count++;
			}
		}
		return count;
	}

	@Test
	public void drawsAndMeasuresText() throws Exception {
		// Built only for what its construction does; the instance is not kept.
		new TextureAtlas(Robolectric.buildActivity(Activity.class).setup().get());
		Paint paint = new Paint();
		paint.setTextSize(32);
		paint.setTypeface(Typeface.SANS_SERIF);
		// One text line's band height: the distance from ascent to descent of a 32 px sans-serif
		// paint, cut to an int. Row bands below are multiples of it.
		int line = (int) Math.abs(paint.ascent() - paint.descent());

		byte[] map = TextureAtlasFunction.getFontPixelMap("Hello\nWorld", 300, 32, 0, 0);
		assertEquals(2048 * 512 * 4, map.length);
		assertTrue(white(map, 0, line, 0, 300) > 0);
		assertTrue(white(map, line, 2 * line, 0, 300) > 0);
		// The right half, from column 1024 on, stays empty because the text is kept within 300 px.
		assertEquals(0, white(map, 0, 512, 1024, 2048));
		map = TextureAtlasFunction.getFontPixelMap("Hi", 300, 32, 0, 0);
		assertTrue(white(map, 0, line, 0, 300) > 0);
		// A second render must clear the first: with one line, nothing below the first band may be
		// white.
		assertEquals(0, white(map, line, 512, 0, 2048));

		Rect a = TextureAtlasFunction.getFontBox("a", 0, 300, 32, 0, 0);
		Rect b = TextureAtlasFunction.getFontBox("b", 0, 300, 32, 0, 0);
		Rect ab = TextureAtlasFunction.getFontBox("a\nb", 0, 300, 32, 0, 0);
		// Two lines give a box as wide as the wider line and two line heights deep.
		assertEquals(new Rect(0, 0, Math.max(a.right, b.right), 2 * line), ab);
		assertEquals(line, a.bottom);
		// Empty text gives an all-zero Rect.
		assertEquals(new Rect(), TextureAtlasFunction.getFontBox("", 0, 300, 32, 0, 0));
		// Style value 1 in place of 0 must make the same text wider.
		assertTrue(TextureAtlasFunction.getFontBox("Bold text", 0, 300, 32, 1, 0).right
				> TextureAtlasFunction.getFontBox("Bold text", 0, 300, 32, 0, 0).right);
		// A char wider than the box takes a line of its own (on a thread of its own, as a fault hangs).
		FutureTask<Rect> wide = new FutureTask<Rect>(() -> {
			TextureAtlasFunction.getFontPixelMap("WW", 1, 32, 0, 0);
			return TextureAtlasFunction.getFontBox("WW", 0, 1, 32, 0, 0);
		});
		Thread thread = new Thread(wide);
		// Daemon, so a thread stuck in the call cannot keep the test JVM alive.
		thread.setDaemon(true);
		thread.start();
		// With box width 1, each W gets its own line, so the box is two lines deep; waiting at
		// most 20 seconds turns a hang into a failure.
		assertEquals(2 * line, wide.get(20, TimeUnit.SECONDS).bottom);
		assertTrue(white(map, line, 2 * line, 0, 300) > 0); // map is the shared buffer
		// Bytes that are no image give a 0x0 map.
		assertEquals(0, TextureAtlasFunction.getDecodePixelMap(new byte[] {1, 2, 3}).pixelData.length);
	}
}

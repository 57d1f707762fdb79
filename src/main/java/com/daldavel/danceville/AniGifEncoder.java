/*
 * Setters only fill fields, and start opens the library encoder with the size and repeat, so both
 * must be set before start. Each frame is converted from packed RGB bytes and written with the
 * current delay and a quantizer chosen by quality. finish ends the encoding, and every IOException
 * is logged rather than thrown.
 */
package com.daldavel.danceville;

import android.util.Log;

import com.squareup.gifencoder.ColorQuantizer;
import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;
import com.squareup.gifencoder.KMeansQuantizer;
import com.squareup.gifencoder.MedianCutQuantizer;
import com.squareup.gifencoder.UniformQuantizer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Writes an animated GIF to a stream. Size and repeat (0 loops forever) are set before start; the
 * frame rate or delay before each frame. Quality picks how a frame of more than 256 colours is
 * reduced: below 10 k-means (best, slowest), up to 20 median cut, above a uniform palette.
 */
public class AniGifEncoder {
	private int width = 0;
	private int height = 0;
	private int repeat = 0;
	private int delay = 0;
	private int quality = 10;
	private GifEncoder encoder = null;

	public void setFrameRate(float fps) {
		// At 30 fps, 1000 / 30 = 33.3, which rounds to a 33 ms delay.
		delay = Math.round(1000f / fps);
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}

	public void setRepeat(int repeat) {
		this.repeat = repeat;
	}

	public void setSize(int w, int h) {
		width = w;
		height = h;
	}

	/**
	 * In milliseconds; the GIF keeps hundredths of a second.
	 */
	public void setDelay(int ms) {
		delay = ms;
	}

	public void start(OutputStream os) {
		try {
			encoder = new GifEncoder(os, width, height, repeat);
		} catch (IOException e) {
			Log.w("ANIGIF", "start failed", e);
		}
	}

	public void addFrameWithRGBPixels(byte[] rgb, int w, int h) {
		int[] pixels = new int[w * h];
		for (int i = 0; i < pixels.length; i++) {
			// Three bytes become one 0xRRGGBB int, so rgb needs at least 3 * w * h bytes. The 0xff
			// mask matters because Java bytes are signed: the byte 0xFF would otherwise
			// sign-extend and set every higher bit.
			pixels[i] = (rgb[i * 3] & 0xff) << 16 | (rgb[i * 3 + 1] & 0xff) << 8 | (rgb[i * 3 + 2] & 0xff);
		}
		// The default quality of 10 falls to median cut.
		ColorQuantizer quantizer = quality < 10 ? KMeansQuantizer.INSTANCE
				: quality <= 20 ? MedianCutQuantizer.INSTANCE : UniformQuantizer.INSTANCE;
		try {
			encoder.addImage(pixels, w, new ImageOptions().setDelay(delay, TimeUnit.MILLISECONDS).setColorQuantizer(quantizer));
		} catch (IOException e) {
			Log.w("ANIGIF", "frame failed", e);
		}
	}

	public void finish() {
		try {
			encoder.finishEncoding();
		} catch (IOException e) {
			Log.w("ANIGIF", "finish failed", e);
		}
	}
}

/*
 * Rasterises and measures text for a native texture atlas, and offers it a few Android services:
 * decoding image bytes to ARGB pixels, locating app directories and assets, and converting between
 * Java strings and UTF-8 bytes. All state is static and is set up by the constructor. The
 * constructor must run before any TextureAtlasFunction method, because they use the shared
 * activity, paint, canvas, 2048x512 bitmap and pixel buffer. getFontPixelMap draws text into that
 * one bitmap and copies it out. getFontBox applies the same line breaking without drawing, and
 * both begin by applying setFontStyle.
 */
package com.daldavel.TextureAtlasLibrary;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextureAtlas {

	public static class PixelMap {
		public int width;
		public int height;
		public int[] pixelData;
	};

	public static class TextureAtlasFunction {
		/**
		 * Pixels come back as ARGB ints, row by row with a stride equal to the width, so pixel (x,
		 * y) is at y * width + x.
		 */
		public static PixelMap getDecodePixelMap(byte[] pBytes) {
			PixelMap pm = new PixelMap();

			Bitmap bitmap = BitmapFactory.decodeByteArray(pBytes, 0, pBytes.length);

			if (bitmap == null) {
				Log.i("TEXTURE_ATLAS_DEBUG","BITMAP 생성 에러!!! 바이트 데이터 문제가 있음..");
				// Bytes that do not decode give an empty 0x0 map.
				pm.pixelData = new int[0];
				return pm;
			}

			pm.width = bitmap.getWidth();
			pm.height = bitmap.getHeight();

			pm.pixelData = new int[bitmap.getWidth() * bitmap.getHeight()];
			bitmap.getPixels(pm.pixelData, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

			return pm;
		}

		public static String GetFilePath()
		{
			File root;
			String ext = Environment.getExternalStorageState();
			// Prefers the app's directory on external storage when it is mounted, otherwise uses
			// the internal files directory.
			if (ext.equals(Environment.MEDIA_MOUNTED))
			{
				root = mActivity.getExternalFilesDir(null);
			}
			else
			{
				root = mActivity.getFilesDir();
			}

			return root.getPath();
		}
		  
		public static String getUserDir() {
			String dataDir = mActivity.getFilesDir().getPath();
			// Keeps the path up to the package name: /data/user/0/com.example.app/files with
			// package com.example.app gives /data/user/0/. If the name is absent, indexOf returns
			// -1 and substring throws.
			return dataDir.substring(0, dataDir.indexOf(getPackageName()));
		}

		public static String getPackageName() {
			return mActivity.getPackageName();
		}

		public static AssetManager getAssetManager() throws IOException {
			return mActivity.getAssets();
		}

		// returns null when the asset cannot be opened as a file descriptor
		public static FileDescriptor getAssetFileDescriptor(String FileName) throws IOException {
			FileDescriptor rt = null;
			AssetFileDescriptor afd = null;
			  
			try{
				afd = mActivity.getAssets().openFd(FileName);
			} catch(Exception ex){
			}
			
			if (afd != null) {
				rt = afd.getFileDescriptor();
			}

			return rt;
		}

		public static byte[] getFontPixelMap(String inputStr, int boxWidth, int fontSize, int isBold, int bottom) {
			setFontStyle(fontSize, isBold);

			int height = 0;
			int byteCount = 0;
			String str = inputStr;

			boolean hasFiBug = true;
			// When the paint reports that fewer than two chars of fi fit in 1024 pixels, each
			// chunk containing fi is lengthened by one char.
			if (mPaint.breakText("fi", true, 1024, null) == 2) {
				hasFiBug = false;
			}

			// Each pass cuts off the next chunk that fits boxWidth. For abcdef with 4 chars
			// fitting, the passes take abcd, then ef, and the loop stops once a chunk reaches the
			// end of the remaining text.
			while (byteCount < str.length()) {
				str = str.substring(byteCount);
				// A char wider than boxWidth fits 0 chars; it still takes a line of its own.
				byteCount = Math.max(1, mPaint.breakText(str, true, boxWidth, null));

				if (hasFiBug && str.contains("fi")) {
					byteCount++;
				}

				// Proc \n for str
				String substr = str.substring(0, byteCount);
				String[] strArr = substr.split(System.getProperty("line.separator"));

				for (String line : strArr) {
					// The baseline sits at 0.8 of the line height below the line top. With ascent
					// -30 and descent 8, lines are 38 pixels tall and baselines fall at 30, then
					// 68.
					int y = (int) (Math.abs(mPaint.ascent() - mPaint.descent()) * 0.8) + height;

					height += (int) Math.abs(mPaint.ascent() - mPaint.descent());
					mCanvas.drawText(line, 0, y, mPaint);
				}
			}

			// The whole bitmap is copied, not just the drawn lines, and clearing it afterwards
			// leaves it empty for the next call. The returned array is the shared buffer, so the
			// next call overwrites it.
			ByteBuffer buf = ByteBuffer.wrap(mPixelBuffer);
			mBitmap.copyPixelsToBuffer(buf);
			mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

			return mPixelBuffer;
		}

		public static byte[] getUTFsubString( String inputStr, int s_ind, int e_ind ) {
			// e_ind is inclusive: hello with 1 and 3 gives ell. That text is encoded with the
			// platform default charset into a new array, which replaces mCharBuffer.
			String retStr = inputStr.substring(s_ind, e_ind + 1);
			Arrays.fill(mCharBuffer, (byte)0);
			mCharBuffer = retStr.getBytes();
			return mCharBuffer;
		}

		public static String convertCStringToJniSafeString(byte[] input) {
			String retStr = "";

			try{
				CharsetDecoder utf8Decoder = Charset.forName("UTF-8").newDecoder();
				// Malformed or unmappable bytes are dropped rather than causing a failure, so 61
				// FF 62 decodes to ab. trim then also strips NUL padding and spaces from both
				// ends.
				utf8Decoder.onMalformedInput(CodingErrorAction.IGNORE);
				utf8Decoder.onUnmappableCharacter(CodingErrorAction.IGNORE);
				ByteBuffer input_buf = ByteBuffer.wrap(input);
				CharBuffer output_buf = utf8Decoder.decode(input_buf);

				retStr = output_buf.toString();
				retStr = retStr.trim();
			} catch (CharacterCodingException e) {
				retStr = "";
			}

			return retStr;
		}

		public static void setFontStyle(int fontSize, int isBold) {

			mPaint.setTextSize(fontSize);
			mPaint.setAntiAlias(true);

			// Only 1 selects the bold face; any other value gives the regular one.
			if (isBold == 1) {
				mPaint.setTypeface(typefaceBold);
			}
			else {
				mPaint.setTypeface(typeface);
			}
		}

		public static Rect getFontBox(String str, int startPos, int endPos, int boxWidth, int fontSize, int isBold, int bottom) {
			setFontStyle(fontSize, isBold);
			Rect rect = new Rect();

			if (str.length() == 0) {
				Log.i("Log", "getFontBox - str is Empty");
				rect = new Rect();
			}
			else {
				int y = 0;
				int byteCount = 0;
				int maxRight = 0;
				String tmp = null;

				// An endPos of 0 means up to the end of the string.
				if (endPos == 0) {
					tmp = str.substring(startPos);
				}
				else {
					tmp = str.substring(startPos, endPos);
				}

				boolean hasFiBug = true;
				if (mPaint.breakText("fi", true, 1024, null) == 2) {
					hasFiBug = false;
				}

				while (byteCount < tmp.length()) {
					tmp = tmp.substring(byteCount);

					// text without Hangul, punctuation or letters is measured with the plain sans serif face
					Matcher matcher = hangulPattern.matcher(tmp);
					boolean isMatch = matcher.find();
					if (!isMatch) {
						if (isBold == 1) {
							mPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
						}
						else {
							mPaint.setTypeface(Typeface.SANS_SERIF);
						}

					}

					// Measured with the sans serif face chosen above; the normal face is restored
					// after measuring. A char wider than boxWidth still takes a line of its own.
					byteCount = Math.max(1, mPaint.breakText(tmp, true, boxWidth, null));
					if (hasFiBug && tmp.contains("fi")) {
						byteCount++;
					}

					String firstLine = tmp.substring(0, byteCount);
					String[] split = firstLine.split("\n");
					for (String line : split) {
						// Height adds one full line per piece with no gap, and width is the widest
						// single line. The result is the text's bounding size measured from (0,
						// 0).
						y += (int) (Math.abs(mPaint.ascent() - mPaint.descent()));

						int w = (int) mPaint.measureText(line);
						if (w > maxRight) {
							maxRight = w;
						}
					}

					if (!isMatch) {
						if (isBold == 1) {
							mPaint.setTypeface(typefaceBold);
						}
						else {
							mPaint.setTypeface(typeface);
						}
					}
				}

				rect.top = 0;
				rect.left = 0;
				rect.right = maxRight;
				rect.bottom = y;
			}

			return rect;
		}

		public static Rect getFontBox(String str, int endPos, int boxWidth, int fontSize, int isBold, int bottom) {
			return getFontBox(str, 0, endPos, boxWidth, fontSize, isBold, bottom);
		}
	};

	public static String testCtoJava() {
		String cstr = "Call C to Jave This is Shit!!";
		return cstr;
	}

	public static native void initLibrary();
	
	public static native String testJNI();

	public String printTestMsg() {
		return "Test Message";
	}

	public TextureAtlas(Activity mInstance) {
		mActivity = mInstance;
		// The field initialiser has already run at this point, so this is true and the ARGB_8888
		// branch is taken, with 4 bytes per pixel: 2048 * 512 * 4 = 4194304 bytes.
		if (blSupportFontColor) {
			mBitmap = Bitmap.createBitmap(fontAtlasWidth, fontAtlasHeight, Bitmap.Config.ARGB_8888);
			mPixelBuffer = new byte[fontAtlasWidth * fontAtlasHeight * 4];	
			mCharBuffer = new byte[fontAtlasWidth];
		}
		else {
			mBitmap= Bitmap.createBitmap(fontAtlasWidth, fontAtlasHeight, Bitmap.Config.ALPHA_8);
			mPixelBuffer = new byte[fontAtlasWidth * fontAtlasHeight];
			mCharBuffer = new byte[fontAtlasWidth];
		}
		
		mCanvas = new Canvas();
		mCanvas.setDensity(DisplayMetrics.DENSITY_DEFAULT);
		mCanvas.setBitmap(mBitmap);
		
		mPaint = new Paint();
		mPaint.setTextAlign(Paint.Align.LEFT);
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaint.setSubpixelText(true);
		
		typeface = Typeface.SANS_SERIF;
		typefaceBold = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);

		// Opaque white fill, so every drawn pixel is white and its alpha carries the glyph
		// coverage.
		mPaint.setARGB(0xFF, 0xFF, 0xFF, 0xFF);
		mPaint.setTypeface(typeface);
		mPaint.setLinearText(false);
		
	}

	private static final int fontAtlasWidth = 2048;
	private static final int fontAtlasHeight = 512;
	private static final double fontHeightAlign = 1.4;

	private static Paint mPaint;
	private static Canvas mCanvas;
	private static Bitmap mBitmap;
	private static byte mPixelBuffer[];
	private static byte mCharBuffer[];
	private static Typeface typeface;
	private static Typeface typefaceBold;
	/**
	 * Matches one Hangul char, ASCII punctuation mark or ASCII letter. getFontBox uses it to pick
	 * the face for chunks that contain none of these.
	 */
	private static final Pattern hangulPattern = Pattern.compile("[\\p{script=Hangul}\\p{Punct}\\p{Alpha}]", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

	private static Bitmap mBitmapColor;

	private boolean blSupportFontColor = true;
	private static Activity mActivity;
}

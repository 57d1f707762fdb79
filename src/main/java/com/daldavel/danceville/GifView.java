/*
 * Plays a GIF from a raw resource, scaled to the view's height and centred horizontally, and calls
 * the callback once when the elapsed time reaches the GIF's duration.
 */
package com.daldavel.danceville;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;

import com.daldavel.feature.R;

import java.io.IOException;
import java.io.InputStream;

public class GifView extends View{

	public interface Callback {
		void onFinish();
	}
	
	Movie movie;
	Movie movie1;	
	InputStream is=null;
	InputStream is1=null;

	long moviestart;
	boolean finished = false;
	Callback cb = null;
	public GifView(Context context) {
		super(context);
		is = context.getResources().openRawResource(R.raw.google_splash_gif);
		movie = Movie.decodeStream(is);
		try { is.close(); } catch (IOException e) {}
	}
	
	public void setCallback(Callback cb) {
		this.cb = cb;
		finished = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		super.onDraw(canvas);
		// Example: a 1080x1920 view and a 360x640 GIF give scale 3, and x = 1080/2/3 - 360/2 = 0
		// in scaled units.
		float scale = getHeight()/(float)movie.height();
		canvas.scale(scale, scale);
		long now = SystemClock.uptimeMillis();
		System.out.println("now="+now);
		// Timing starts at the first draw, not at construction or setCallback.
		if(moviestart==0) {
			moviestart = now;
		}
		System.out.println("\tmoviestart="+moviestart);
		
		int reltime = (int)(now-moviestart);
		
		System.out.println("time="+reltime+"\treltime="+movie.duration());
		if(reltime < movie.duration()) {
			movie.setTime(reltime);
		}
		else {
			if(!finished && cb != null) {
				finished = true;
				cb.onFinish();
			}
		}
		
		movie.draw(canvas, getWidth()/2.0f/scale-movie.width()/2.0f, 0);
		// Redraws continuously, even after the end, which keeps the last frame set on screen.
		invalidate();
	}
}

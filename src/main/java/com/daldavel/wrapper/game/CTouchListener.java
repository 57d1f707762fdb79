/*
 * Turns Android touch events on a view into begin, move and end events for a CEventHandler,
 * limited to a screen box sized from the display dimensions in CWrapperData. onTouch routes each
 * action to the down, up and drag handlers, which all report through addTouchEvent. addTouchEvent
 * converts display points with CFunction, and each pointer is numbered by its Android id plus one.
 * A set of pointer ids, shared by the handlers, marks pointers that are not currently reported as
 * pressed, so leaving the box ends a touch and entering it begins one again. Until
 * onScreenSizeChanged runs, the box is empty and no press counts as inside.
 */
package com.daldavel.wrapper.game;

import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.daldavel.wrapper.function.CFunction;
import com.daldavel.wrapper.kernel.CEventHandler;
import com.daldavel.wrapper.kernel.CWrapperData;

import java.util.HashSet;

public class CTouchListener implements View.OnTouchListener {
	// Pointers that were released because they left the screen box while dragging, or that were
	// pressed outside it
	private HashSet<Integer> mIsSoftwareReleaseSet = new HashSet<Integer>();
	
	/**
	 * Spans from (0,0) to the display size; while it is empty it contains no point.
	 */
	private RectF mScreenBox = new RectF();
	
	private CEventHandler mEventHandler = null;
	
	public CTouchListener(CEventHandler ptrEventHandler) {
		mEventHandler = ptrEventHandler;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The mask strips the pointer index bits, so the value can be compared with the plain
		// action constants below.
		int action = event.getAction() & MotionEvent.ACTION_MASK;

		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN: {
			onTouchDown(event);
		}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP: {
			onTouchUp(event);
		}
			break;
		case MotionEvent.ACTION_MOVE: {
			onTouchDrag(event);
		}
			break;
		case MotionEvent.ACTION_CANCEL: {
			// An aborted gesture ends each pointer that has not been released yet.
			for (int i = 0; i < event.getPointerCount(); i++) {
				if (!mIsSoftwareReleaseSet.remove(event.getPointerId(i) + 1)) {
					addTouchEvent(MotionEvent.ACTION_POINTER_UP, event.getX(i), event.getY(i), event.getPointerId(i) + 1, event.getPointerCount());
				}
			}
		}
		}
		// Returning true consumes every event, so the later MOVE and UP events of the gesture keep
		// arriving.
		return true;
	}
	
	private boolean onTouchDown(MotionEvent event) {
		int touchCount = event.getPointerCount();
		// For ACTION_DOWN these bits are zero, so index 0 is read; for POINTER_DOWN they select
		// the pointer that went down.
		int index = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		int touchID = event.getPointerId(index) + 1;
		float x = event.getX(index);
		float y = event.getY(index);
		
		if (isInGameDisplayCoordinate(x, y)) {
			addTouchEvent(MotionEvent.ACTION_POINTER_DOWN, x, y, touchID, touchCount);
		}
		else {
			// Pressed outside: marked as released, so entering the box sends its DOWN.
			mIsSoftwareReleaseSet.add(touchID);
		}
		
		return true;
	}

	private boolean onTouchUp(MotionEvent event) {
		int touchCount = event.getPointerCount();
		int index = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		int touchID = event.getPointerId(index) + 1;
		float x = event.getX(index);
		float y = event.getY(index);
		
		// An UP event was already sent when this pointer was dragged out, and none is due for one
		// pressed outside, so only its release mark is cleared.
		if (!isInGameDisplayCoordinate(x, y)) {
			mIsSoftwareReleaseSet.remove(touchID);
		}
		else {
			addTouchEvent(MotionEvent.ACTION_POINTER_UP, x, y, touchID, touchCount);
		}
		
		return true;
	}
	
	private boolean onTouchDrag(MotionEvent event) {
		int touchCount = event.getPointerCount();
		int touchID = 0;
		float x = 0;
		float y = 0;
		
		for (int i = 0; i < touchCount; i++) {
			x = event.getX(i);
			y = event.getY(i);
			touchID = event.getPointerId(i) + 1;
			if (isInGameDisplayCoordinate(x, y)) {
				// A marked pointer that re-enters the box loses its mark and sends a begin phase
				// instead of a move.
				if (mIsSoftwareReleaseSet.remove(touchID) == true) {
					addTouchEvent(MotionEvent.ACTION_POINTER_DOWN, x, y, touchID, touchCount);
				}
				else {
					addTouchEvent(MotionEvent.ACTION_MOVE, x, y, touchID, touchCount);
				}
			}
			else {
				// Only the first frame outside sends the end phase; later frames outside find the
				// mark and send nothing.
				if (!mIsSoftwareReleaseSet.contains(touchID)) {
					mIsSoftwareReleaseSet.add(touchID);
					// The end point is clamped into the box, so with a width of 1080 an x of 1200
					// becomes 1080 and an x of -5 becomes 0.
					x = getClosestXInGameDisplayCoordinate(x);
					y = getClosestYInGameDisplayCoordinate(y);
					addTouchEvent(MotionEvent.ACTION_POINTER_UP, x, y, touchID, touchCount);
				}
			}
		}
		
		return true;
	}
	
	private void addTouchEvent(int action, float x, float y, int touchID, int touchCount) {
		// Stays 0 for any action other than the three mapped below.
		int phase = 0;
		
		// Event phases: 1 = begin, 2 = move, 3 = end
		switch (action) {
		case MotionEvent.ACTION_POINTER_DOWN:
			phase = 1;
			break;
		case MotionEvent.ACTION_MOVE:
			phase = 2;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			phase = 3;
			break;
		}
		
		int touchX;
		int touchY;
		
		// Uses the same monitor as onScreenSizeChanged, so the conversion never runs while the box
		// is being resized.
		synchronized(this) {
			// The int casts truncate the coordinates toward zero before conversion.
			Point touchPoint = CFunction.convertDisplaytoOriginal(new Point((int)x, (int)y));
			touchX = touchPoint.x;
			touchY = touchPoint.y;
		}
		
		mEventHandler.addEvent(phase, touchX, touchY, touchID, touchCount);
	}
	
	private boolean isInGameDisplayCoordinate(float x, float y) {
		// RectF.contains includes the left and top edges but excludes the right and bottom ones,
		// so an x equal to the width is outside.
		return mScreenBox.contains(x, y);
	}
	
	private float getClosestXInGameDisplayCoordinate(float x) {
		return x < 0 ? 0 : Math.min(x, mScreenBox.width());
	}
	
	private float getClosestYInGameDisplayCoordinate(float y) {
		return y < 0 ? 0 : Math.min(y, mScreenBox.height());
	}
	
	synchronized public void onScreenSizeChanged() {
		CWrapperData wrapperData = CWrapperData.getInstance();
		// The box always starts at the origin, so its width and height equal its right and bottom
		// edges, which the clamping helpers rely on.
		mScreenBox.set(0, 0, wrapperData.getDisplayWidth(), wrapperData.getDisplayHeight());
	}
}

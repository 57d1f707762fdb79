/*
 * Keeps text input layouts in a static map keyed by the engine's handle: create builds one in the
 * activity's FrameLayout, get looks it up, and destroy removes and destroys it. All layouts share
 * one callback, which forwards each (handle, code) to native code.
 */
package com.daldavel.wrapper.ui;

import com.daldavel.wrapper.function.CFunction;
import com.daldavel.wrapper.kernel.CWrapperActivity;

import java.util.HashMap;

/**
 * The engine's entry to text fields: it creates a field for a handle, reaches it by that handle to
 * call its setters and getters, and destroys it. Every callback code goes back to the engine.
 */
public class CTextInput {
	public interface ITextInputCallback {
		void onResult(int handle, int code);
	}

	private static HashMap<Integer, CTextInputLayout> mTextInputLayouts = new HashMap<Integer, CTextInputLayout>();

	private static ITextInputCallback mTextInputCallback = new ITextInputCallback() {
		@Override
		public void onResult(int handle, int code) {
			nativeOnResult(handle, code);
		}
	};

	public static void create(int handle, int[] frameData, int textType) {
		// The cast needs the current activity to be a CWrapperActivity; otherwise it throws
		// ClassCastException.
		CWrapperActivity activity = (CWrapperActivity) CFunction.getActivity();
		// put replaces a layout already stored for this handle without destroying it, so destroy
		// an old handle before reusing it.
		mTextInputLayouts.put(handle, new CTextInputLayout(handle, activity.getFrameLayout(), mTextInputCallback, frameData, textType));
	}

	public static CTextInputLayout get(int handle) {
		// Gives null for a handle that was never created or is already destroyed.
		return mTextInputLayouts.get(handle);
	}

	public static void destroy(int handle) {
		// An unknown handle is ignored.
		CTextInputLayout textInputLayout = mTextInputLayouts.remove(handle);
		if (textInputLayout != null) {
			textInputLayout.destroy();
		}
	}

	private static native void nativeOnResult(int handle, int code);
}

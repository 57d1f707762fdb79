/*
 * Singleton that shows and hides the soft keyboard through the InputMethodManager of
 * CFunction.getActivity(), looked up again on every call. Showing needs the view that takes input;
 * hiding needs a view attached to the window, whose token picks the window.
 */
package com.daldavel.wrapper.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.daldavel.wrapper.function.CFunction;

public class CSoftKeyboard {
	private static CSoftKeyboard mInstance = new CSoftKeyboard();

	public static CSoftKeyboard getInstance() {
		return mInstance;
	}

	private InputMethodManager getInputMethodManager() {
		return (InputMethodManager) CFunction.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public void showKeyboard(View view) {
		getInputMethodManager().showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public void hideKeyboard(View view) {
		getInputMethodManager().hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Hides the keyboard whichever view holds it.
	 */
	public void hideKeyboardForcedly() {
		// The decor view is the root of the activity's window, so its token reaches the keyboard
		// whichever child has focus.
		View decorView = CFunction.getActivity().getWindow().getDecorView();
		getInputMethodManager().hideSoftInputFromWindow(decorView.getWindowToken(), 0);
	}
}

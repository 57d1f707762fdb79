/*
 * An EditText subclass that only passes its context on to EditText.
 */
package com.daldavel.wrapper.ui;

import android.content.Context;
import android.widget.EditText;

public class CCustomEditText extends EditText {
	public CCustomEditText(Context context) {
		super(context);
	}
}

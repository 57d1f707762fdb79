/*
 * Wraps an Android EditText, set inside its own full-size FrameLayout on a host layout, and
 * reports its events to a callback under one handle: 0 when focus is gained, 1 when it is lost, 2
 * when typed text changes, and 3 on a return-key action. Each setter stores its value in a field
 * at once and then applies it to the view through CFunction.runOnUiThread, so the getters read the
 * last requested value even before the view catches up. The constructor builds the views. destroy
 * detaches the listeners and both views.
 */
package com.daldavel.wrapper.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.TextKeyListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daldavel.wrapper.function.CFunction;

public class CTextInputLayout {

	/**
	 * Identifier passed back unchanged as the first argument of every callback.
	 */
	private int mHandle = -1;
	
	private FrameLayout mAttachLayout = null;
	private FrameLayout mMainLayout = null;
	private EditText mEditText = null;
	
	private TextWatcher mTextWatcher = null;

	private String mText = "";
	private InputFilter[] mFilterArray;
	/**
	 * Reported by the getter, but no length filter is installed until setPropertyMaxTextLength
	 * runs.
	 */
	private int mMaxTextLength = 9000;
	/**
	 * 3 is the setter's code for Gravity.LEFT.
	 */
	private int mAlignmentHorizontal = 3;
	/**
	 * 2 is the setter's code for Gravity.CENTER_VERTICAL.
	 */
	private int mAlignmentVertical = 2;
	/**
	 * Four values handed to CFunction.setControlByPX; the array is kept by reference and returned
	 * as is by the getter.
	 */
	private int[] mFrameData = new int[4];
	private int mTextColor = Color.BLACK;
	private int mBackColor = -2;
	private int mKeyboardType = 0;
	/**
	 * 1 is the setter's code for IME_ACTION_DONE, the action createLayout sets.
	 */
	private int mReturnKeyType = 1;
	private boolean mSecure = false;
	/**
	 * Written both by setPropertyFocus and by the focus listener, so it follows focus changes made
	 * by the user too.
	 */
	private boolean mFocus = false;
	private int mTextSize;
	private int mAutoCapitalizationType = 0;
	private String mPlaceHolder = "";
	private boolean mKeyboardAlwaysShow = false;
	
	private CTextInput.ITextInputCallback mTextInputCallback = null;
	private int mTextType;

	public CTextInputLayout(int handle, FrameLayout attachLayout, CTextInput.ITextInputCallback callback, int[] frameData, int textType) {
		mHandle = handle;
		mAttachLayout = attachLayout;
		mTextInputCallback = callback;
		mFilterArray = new InputFilter[1];
		Point convertSize = CFunction.convertOriginaltoDisplay(new Point(13, 13));
		// Uses the smaller of the two converted components as a pixel size, for example 24 if the
		// conversion gives (26, 24).
		mTextSize = (convertSize.x < convertSize.y) ? convertSize.x : convertSize.y;
		
		createLayout(frameData, textType);
	}
	
	/**
	 * Three UI-thread steps: create and attach the views, then configure input and listeners, then
	 * show the field; the later steps use mEditText, which only the first step creates.
	 */
	private void createLayout(final int[] frameData, final int textType) {
		mFrameData = frameData;
		mTextType = textType;
		CFunction.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Activity activity = CFunction.getActivity();
				mMainLayout = new FrameLayout(activity);
				mMainLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

				mEditText = new CCustomEditText(activity);
				// Kept invisible while it is configured; the third runnable makes it visible.
				setVisibility(false);
				mMainLayout.addView(mEditText);
				CFunction.setControlByPX(mMainLayout, mEditText, frameData[0], frameData[1], frameData[2], frameData[3]);
				mAttachLayout.addView(mMainLayout);
			}
		});
		
		CFunction.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
				mEditText.setImeOptions(EditorInfo.IME_ACTION_DONE|EditorInfo.IME_FLAG_NO_EXTRACT_UI);
				// 0: single line, 1: multi line
				switch (textType) {
					case 0:
						mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
						break;
					case 1:
						mEditText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_MULTI_LINE);
						break;
				};
				mTextWatcher = new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// The watcher compares the field against mText rather than against the
						// edit it was given, so any text already stored in mText produces no code
						// 2.
						String currentText = mEditText.getText().toString();
						String text = null;
						try {
							text = getPropertyText();
						} catch (Exception e) {
							e.printStackTrace();
						}

						if (text != null && !text.equals(currentText)) {
							mText = currentText;
							// mText is updated before the callback, so a getPropertyText call from
							// inside the callback already sees the new text.
							mTextInputCallback.onResult(mHandle, 2);
						}
					}
				};
				mEditText.addTextChangedListener(mTextWatcher);
				mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						mFocus = hasFocus;
						mTextInputCallback.onResult(mHandle, (hasFocus == true) ? 0 : 1);
					}
				});
				mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event ) {
						boolean handled = false;
						// All four return-key actions that setPropertyReturnKeyType can choose end
						// in the same return event.
						if (actionId == EditorInfo.IME_ACTION_DONE
							|| actionId == EditorInfo.IME_ACTION_GO
							|| actionId == EditorInfo.IME_ACTION_SEND
							|| actionId == EditorInfo.IME_ACTION_NEXT) {
							requestReturnEvent();
							handled = true;
						}
						return handled;
					}
				});
			}
		});
		
		CFunction.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setVisibility(true);
			}
		});
	}
	
	/**
	 * If the field has focus, it drops focus and forces the keyboard closed first. Listeners are
	 * removed before the views so nothing fires on a detached field.
	 */
	public void destroy() {
		CFunction.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mFocus == true) {
					mFocus = false;
					mEditText.clearFocus();
					
					CSoftKeyboard.getInstance().hideKeyboardForcedly();
				}
				mEditText.setOnFocusChangeListener(null);
				mEditText.removeTextChangedListener(mTextWatcher);
				mEditText.setOnEditorActionListener(null);
				mMainLayout.removeView(mEditText);
				mAttachLayout.removeView(mMainLayout);
			}
		});
	}
	
	/**
	 * mText is set before setText, so the watcher sees equal strings and reports nothing. If the
	 * length filter trims the text, for example to "abcde" with a limit of 5 and input "abcdefg",
	 * the watcher stores "abcde" and reports code 2.
	 */
	public void setPropertyText(final String text) {
		mText = text;
		CFunction.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mEditText.setText(text);
				// The length filter may have cut the text short.
				mEditText.setSelection(mEditText.getText().length());
			}
		});
	}

	public void setPropertyMaxTextLength(final int maxTextLength) {
		mMaxTextLength = maxTextLength;
		CFunction.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Overwrites the single slot, so each call replaces the previous length filter
				// instead of adding one.
				mFilterArray[0] = new InputFilter.LengthFilter(maxTextLength);	
				mEditText.setFilters(mFilterArray);
			}
		});
	}
	
	/**
	 * Codes 2, 3 and 4 map to center, left and right; any other code leaves the gravity unchanged.
	 * Only the horizontal bits are replaced, for example TOP|LEFT with code 4 becomes TOP|RIGHT.
	 */
	public void setPropertyTextAlignmentHorizontal(final int alignment) {
		mAlignmentHorizontal = alignment;
		CFunction.runOnUiThread(new Runnable() {
			@Override
			public void run() {
                int flag = 0;
                switch (alignment) {
                case 2: flag = Gravity.CENTER_HORIZONTAL; break;
                case 3: flag = Gravity.LEFT; break;
                case 4: flag = Gravity.RIGHT; break;
                default: return;
				}
                int gravity = mEditText.getGravity();
                gravity &= ~Gravity.HORIZONTAL_GRAVITY_MASK;
				mEditText.setGravity(gravity | flag);
			}
		});
	}
	
	/**
	 * Codes 0, 1 and 2 map to top, bottom and center; any other code changes nothing. The
	 * horizontal bits are kept.
	 */
	public void setPropertyTextAlignmentVertical(final int alignment) {
		mAlignmentVertical = alignment;
		CFunction.runOnUiThread(new Runnable() {
			@Override
			public void run() {
                int flag = 0;
                switch (alignment) {
                case 0: flag = Gravity.TOP; break;
                case 1: flag = Gravity.BOTTOM; break;
                case 2: flag = Gravity.CENTER_VERTICAL; break;
                default: return;
				}
                int gravity = mEditText.getGravity();
                gravity &= ~Gravity.VERTICAL_GRAVITY_MASK;
				mEditText.setGravity(gravity | flag);
			}
		});
	}
	
	public void setPropertyFrame(final int[] frameData) {
		mFrameData = frameData;
		CFunction.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CFunction.setControlByPX(mMainLayout, mEditText, frameData[0], frameData[1], frameData[2], frameData[3]);
			}
		});
	}
	
	public void setPropertyTextColor(final int textColor) {
		mTextColor = textColor;
		CFunction.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mEditText.setTextColor(textColor);
			}
		});
	}

	public void setPropertyBackColor(final int backColor) {
		mBackColor = backColor;
		CFunction.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Padding is set to zero along with the color, so the text sits at the frame's
				// edges.
				mEditText.setPadding(0, 0, 0, 0);
				mEditText.setBackgroundColor(backColor);
			}
		});
	}
	
	/**
	 * Codes 0 and 4 select plain text (variation cleared), 1 URI, 2 email, and 3 the number class.
	 * Flag bits such as multi-line are kept. For example TEXT|MULTI_LINE with code 1 becomes
	 * TEXT|MULTI_LINE|VARIATION_URI. If the type already matches, setInputType is skipped.
	 */
	public void setPropertyKeyboardType(final int keyboardType) {
		mKeyboardType = keyboardType;
		CFunction.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int inputType = mEditText.getInputType();
				switch (keyboardType) {
					case 0:
					case 4:	
						if ((inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT) {
							if ((inputType & InputType.TYPE_MASK_VARIATION) == 0) {
								return;
							}
						} else {
							inputType = (inputType & ~InputType.TYPE_MASK_CLASS) | InputType.TYPE_CLASS_TEXT;
						}
						inputType = (inputType & ~InputType.TYPE_MASK_VARIATION);
						break;
					case 1:
						if ((inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT) {
							if ((inputType & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_URI) {
								return;
							}
						} else {
							inputType = (inputType & ~InputType.TYPE_MASK_CLASS) | InputType.TYPE_CLASS_TEXT;
						}
						inputType = (inputType & ~InputType.TYPE_MASK_VARIATION) | InputType.TYPE_TEXT_VARIATION_URI;
						break;
					case 2:
						if ((inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT) {
							if ((inputType & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) {
								return;
							}
						} else {
							inputType = (inputType & ~InputType.TYPE_MASK_CLASS) | InputType.TYPE_CLASS_TEXT;
						}
						inputType = (inputType & ~InputType.TYPE_MASK_VARIATION) | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
						break;
					case 3:
						if ((inputType & InputType.TYPE_MASK_CLASS) != InputType.TYPE_CLASS_NUMBER) {
							inputType = (inputType & ~InputType.TYPE_MASK_CLASS) | InputType.TYPE_CLASS_NUMBER;
							inputType = (inputType & ~InputType.TYPE_MASK_VARIATION);
						} else {
							return;
						}
						break;
					default:
						return;
				}
				mEditText.setInputType(inputType);
			}
		});
	}
	
	/**
	 * Code 2 and any unknown code return before the action bits are touched. Only IME_MASK_ACTION
	 * bits are replaced, so IME_FLAG_NO_EXTRACT_UI from createLayout stays.
	 */
	public void setPropertyReturnKeyType(final int returnKeyType) {
		mReturnKeyType = returnKeyType;
		CFunction.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int flag = 0;
				switch (returnKeyType) {
				case 0: flag = EditorInfo.IME_ACTION_GO; break;
				case 1: flag = EditorInfo.IME_ACTION_DONE; break;
				case 3: flag = EditorInfo.IME_ACTION_SEND; break;
				case 4: flag = EditorInfo.IME_ACTION_NEXT; break;
				default:
					return;
				}
				int option = mEditText.getImeOptions();
                option &= ~EditorInfo.IME_MASK_ACTION;
				mEditText.setImeOptions(option | flag);
			}
		});
	}
	
	public void setPropertySecure(final boolean isPassword) {
		mSecure = isPassword;
		CFunction.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int inputType = mEditText.getInputType();
				// This is a bitwise test, so any variation containing all the password bits counts
				// as a password.
				boolean isPasswordType = (inputType & InputType.TYPE_TEXT_VARIATION_PASSWORD) == InputType.TYPE_TEXT_VARIATION_PASSWORD;

				if ((isPassword == true) && (isPasswordType == false)) {
					// Also records keyboard type 4 and requests a plain-text class with the
					// variation cleared.
					setPropertyKeyboardType(4);
					mEditText.setInputType(mEditText.getInputType() | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				} else if ((isPassword == false) && (isPasswordType == true)) {
					mEditText.setInputType(inputType & ~InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
	}
	
	public void setPropertyFocus(final boolean isFocused) {
		mFocus = isFocused;
		CFunction.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Focus and keyboard only change when the view's focus differs from the request;
				// the focus listener then reports code 0 or 1.
				if ((isFocused == true) && (mEditText.hasFocus() == false)) {
					mEditText.requestFocus();
					CSoftKeyboard.getInstance().showKeyboard(mEditText);
				} else if ((isFocused == false) && (mEditText.hasFocus() == true)) {
					mEditText.clearFocus();
					CSoftKeyboard.getInstance().hideKeyboard(mEditText);
				}
			}
		});
	}
	
	public void setPropertyTextSize(final int textSize) {
		mTextSize = textSize;
		CFunction.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// This size is in pixels, as is the initial size in createLayout.
				mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			}
		});
	}
	
	public void setPropertyAutoCapitalizationType(final int autoCapitalizationType) {
		mAutoCapitalizationType = autoCapitalizationType;
		CFunction.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int inputType = mEditText.getInputType();
				// Only the text class is handled; number fields are left alone.
				if ((inputType & InputType.TYPE_MASK_CLASS) != InputType.TYPE_CLASS_TEXT)
					return;
				
				switch (autoCapitalizationType) {
					case 0:
						// The listener's type replaces the capitalization and auto-correct flags;
						// multi-line, variation and password bits set earlier stay.
						mEditText.setInputType((inputType & ~(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
								| InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
								| InputType.TYPE_TEXT_FLAG_AUTO_CORRECT)) | TextKeyListener.getInstance().getInputType());
						break;
					case 1:
						// clear all capitalization flags
						mEditText.setInputType(inputType & ~(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
								| InputType.TYPE_TEXT_FLAG_CAP_WORDS
								| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES));
						break;
				}
			}
		});
	}
	
	public void setPropertyPlaceHolder(final String placeHolder) {
		mPlaceHolder = placeHolder;
		CFunction.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mEditText.setHint(placeHolder);
			}
		});
	}
	
	/**
	 * Only stored; requestReturnEvent reads it to decide whether to keep focus after a return.
	 */
	public void setPropertyKeyboardAlwaysShow(final boolean isAlwaysShow) {
		mKeyboardAlwaysShow = isAlwaysShow;
	}
	
	public void setVisibility(final boolean isVisible) {
		CFunction.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isVisible == true) {
					mEditText.setVisibility(View.VISIBLE);
				} else {
					mEditText.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
	
	public String getPropertyText() {
		return mText;
	}

	public int getPropertyTextLength() {
		return (mText == null) ? 0 : mText.length();
	}

	public int getPropertyTextBytes() {
		// Counts bytes in the platform default charset, UTF-8 on Android, so "é" gives 1 here but
		// 2 from getPropertyTextBytes.
		return (mText == null) ? 0 : mText.getBytes().length;
	}
	
	public int getPropertyMaxTextLength() {
		return mMaxTextLength;
	}
	
	public int getPropertyTextAlignmentHorizontal() {
		return mAlignmentHorizontal;
	}
	
	public int getPropertyTextAlignmentVertical() {
		return mAlignmentVertical;
	}
	
	public int[] getPropertyFrame() {
		return mFrameData;
	}
	
	public int getPropertyTextColor() {
		return mTextColor;
	}
	
	public int getPropertyBackColor() {
		return mBackColor;
	}
	
	public int getPropertyKeyboardType() {
		return mKeyboardType;
	}
	
	public int getPropertyReturnKeyType() {
		return mReturnKeyType;
	}
	
	public boolean getPropertySecure() {
		return mSecure;
	}
	
	public boolean getPropertyFocus() {
		return mFocus;
	}
	
	public int getPropertyTextSize() {
		return mTextSize;
	}
	
	public int getPropertyAutoCapitalizationType() {
		return mAutoCapitalizationType;
	}
	
	public String getPropertyPlaceHolder() {
		return mPlaceHolder;
	}
	
	public boolean getPropertyKeyboardAlwaysShow() {
		return mKeyboardAlwaysShow;
	}
	
	public int getPropertyTextType() {
		return mTextType;
	}
		
	/**
	 * Reports code 3 first, then, unless the keyboard is set to always show, drops focus and hides
	 * the keyboard, which also produces code 1 through the focus listener.
	 */
	public void requestReturnEvent() {
		mTextInputCallback.onResult(mHandle, 3);
		if (mKeyboardAlwaysShow == false) {
			setPropertyFocus(false);
		}
	}
}

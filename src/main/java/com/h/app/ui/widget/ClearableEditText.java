/*
 * Hides or shows the clear icon by putting it into or taking it out of the right compound drawable
 * slot, while clearIcon keeps the drawable between uses. The text watcher and the focus change
 * both call setClearIconVisible, and the touch handler clears the text only while that slot is
 * filled.
 */
package com.h.app.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with a clear icon at its right end, shown while it has focus and text. Tapping the icon
 * empties the field. The icon is the layout's drawableRight, or the platform's clear icon.
 */
public class ClearableEditText extends EditText {

	private Drawable clearIcon;

	public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ClearableEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearableEditText(Context context) {
		this(context, null);
	}

	private void init() {
		// Index 2 of getCompoundDrawables is the right drawable (left, top, right, bottom).
		clearIcon = getCompoundDrawables()[2];
		if (clearIcon == null) {
			// The fallback icon needs explicit bounds, because setCompoundDrawables uses the
			// drawable's own bounds; 20dp at density 2 gives 40 by 40 pixels.
			clearIcon = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
			int size = (int) (20 * getResources().getDisplayMetrics().density);
			clearIcon.setBounds(0, 0, size, size);
		}
		addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				setClearIconVisible(isFocused() && s.length() > 0);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Starts hidden even if the layout supplied text, until the field gains focus.
		setClearIconVisible(false);
	}

	private void setClearIconVisible(boolean visible) {
		if (clearIcon == null) {
			return;
		}
		Drawable[] d = getCompoundDrawables();
		// The other three drawables are passed back unchanged so only the right one is affected.
		setCompoundDrawables(d[0], d[1], visible ? clearIcon : null, d[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Hit test on release: with width 400, right padding 10 and a 40px icon, x must exceed
		// 350. Returning true consumes that release.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getPaddingRight() - clearIcon.getBounds().width()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		// Losing focus hides the icon whatever the text; gaining it shows the icon only if there
		// is text.
		setClearIconVisible(focused && getText().length() > 0);
	}
}

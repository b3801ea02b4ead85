/*
 * A FrameLayout that logs touch events as they pass through it and decides on purpose which ones
 * it claims. It intercepts every ACTION_DOWN, so its children get no touch events, and its
 * onTouchEvent then claims the DOWN and the first ten MOVEs it ever sees.
 */
package com.h.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.h.app.base.Logger;

public class TestViewGroup extends FrameLayout {

	private static final String TAG = "TestViewGroup";

	public TestViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TestViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TestViewGroup(Context context) {
		super(context);
	}

	/**
	 * Counts the MOVE events consumed; it is never reset, so once ten MOVEs have been consumed
	 * across all gestures, every later MOVE returns false.
	 */
	int i = 0;

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		boolean res = false;
		int action = event.getAction();
		// The parent's result is computed, but DOWN and MOVE override it; every other action
		// returns it unchanged.
		res = super.onTouchEvent(event);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			res = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (i == 10) {
				res = false;
			} else {
				res = true;
				i++;
			}
			break;
		}
		printAction("onTouchEvent ---" + res, action);
		return res;

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		boolean res = false;
		int action = ev.getAction();
		res = super.onInterceptTouchEvent(ev);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			res = true;
			break;
		case MotionEvent.ACTION_MOVE:
			System.out.println("*****MotionEvent.ACTION_MOVE");
			break;
		}
		printAction("******onInterceptTouchEvent ==== res = " + res, action);
		return res;

	}

	/**
	 * DOWN and MOVE are logged at info level and UP and CANCEL at error level; other actions are
	 * not logged.
	 */
	private void printAction(String string, int actionMove) {
		switch (actionMove) {
		case MotionEvent.ACTION_DOWN:
			Logger.i(TAG, string + "-------" + "MotionEvent.ACTION_DOWN");
			break;
		case MotionEvent.ACTION_UP:
			Logger.e(TAG, string + "-------" + "MotionEvent.ACTION_UP");
			break;
		case MotionEvent.ACTION_MOVE:
			Logger.i(TAG, string+ "-------" + "MotionEvent.ACTION_MOVE");
			break;
		case MotionEvent.ACTION_CANCEL:
			Logger.e(TAG, string + "-------" + "MotionEvent.ACTION_CANCEL");
			break;
		}
	}

}

/*
 * Moves the header down by half of the scroll offset on each scroll change.
 */
package com.h.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * ScrollView whose header (the first view inside its content) scrolls at half speed, so the
 * content below slides over it.
 */
public class ParallaxScrollView extends ScrollView {

	private static final float PARALLAX_FACTOR = 0.5f;

	public ParallaxScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ParallaxScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ParallaxScrollView(Context context) {
		super(context);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (getChildCount() > 0 && getChildAt(0) instanceof ViewGroup) {
			ViewGroup content = (ViewGroup) getChildAt(0);
			// Needs at least two children, so a lone header is left in place.
			if (content.getChildCount() > 1) {
				View header = content.getChildAt(0);
				// The offset is capped at the header height: a 300px header scrolled 500px moves
				// down 150px.
				header.setTranslationY(Math.min(t, header.getHeight()) * PARALLAX_FACTOR);
			}
		}
	}
}

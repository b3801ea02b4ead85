package com.h.app.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Small red label drawn over the top right corner of another view. setTargetView puts the target
 * into a FrameLayout (in its place, with its layout params) and adds the badge on top. A target
 * that already carries a badge has the old one replaced, so a recycled cell shows one badge only.
 */
public class BadgeView extends TextView {

	public BadgeView(Context context) {
		this(context, null);
	}

	@SuppressWarnings("deprecation") // setBackground needs API 16, the manifest's minimum is 15
	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.RED);
		bg.setCornerRadius(8 * density);
		setBackgroundDrawable(bg);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		setGravity(Gravity.CENTER);
		int pad = (int) (3 * density);
		setPadding(pad * 2, 0, pad * 2, 0);
		setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}

	public void setTargetView(View target) {
		ViewGroup parent = (ViewGroup) target.getParent();
		if (parent == null) {
			return;
		}
		if (parent instanceof BadgeContainer) {
			for (int i = parent.getChildCount() - 1; i >= 0; i--) {
				if (parent.getChildAt(i) instanceof BadgeView) {
					parent.removeViewAt(i);
				}
			}
			parent.addView(this);
			return;
		}
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams params = target.getLayoutParams();
		parent.removeView(target);
		BadgeContainer container = new BadgeContainer(getContext());
		container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		container.addView(this);
		parent.addView(container, index, params);
	}

	/** The FrameLayout that holds a target and its badge. */
	private static class BadgeContainer extends FrameLayout {
		BadgeContainer(Context context) {
			super(context);
		}
	}
}

// Replacement for the android-viewflow library's CircleFlowIndicator (not served by any registry): a
// row of dots, one per page of its ViewFlow, with a filled dot that follows the page shown.
// Written from this app's calls only.
package org.taptwo.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleFlowIndicator extends View {

	private static final int INACTIVE_COLOR = 0x88ffffff;
	private static final int ACTIVE_COLOR = 0xffffffff;

	private final float mRadius;
	private final Paint mInactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mActivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewFlow mViewFlow;
	/** The page count the dots were last measured for. */
	private int mCount;
	/** The page shown, as a fraction while the flow scrolls between two pages. */
	private float mPosition;

	public CircleFlowIndicator(Context context) {
		this(context, null);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = 4 * context.getResources().getDisplayMetrics().density;
		mInactivePaint.setColor(INACTIVE_COLOR);
		mActivePaint.setColor(ACTIVE_COLOR);
	}

	void setViewFlow(ViewFlow viewFlow) {
		mViewFlow = viewFlow;
		requestLayout();
	}

	void onSwitched(int position) {
		mPosition = position;
		if (count() != mCount) {
			requestLayout();
		}
		invalidate();
	}

	void onScrolled(float position) {
		mPosition = position;
		invalidate();
	}

	private int count() {
		return mViewFlow == null ? 0 : mViewFlow.getViewsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = mCount = count();
		int width = getPaddingLeft() + getPaddingRight() + (int) Math.ceil(count * mRadius * 4);
		int height = getPaddingTop() + getPaddingBottom() + (int) Math.ceil(mRadius * 2);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	/** Dots 4 radii apart, centred in the view; the filled one is drawn at the current position. */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = count();
		if (count == 0) {
			return;
		}
		float step = mRadius * 4;
		float left = getPaddingLeft()
				+ (getWidth() - getPaddingLeft() - getPaddingRight() - count * step) / 2 + step / 2;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * step, cy, mRadius, mInactivePaint);
		}
		canvas.drawCircle(left + mPosition * step, cy, mRadius, mActivePaint);
	}
}

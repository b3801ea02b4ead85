package com.h.app.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.h.app.util.Recorder;

/**
 * Needle meter of the recording level. While the recorder records, the needle follows
 * Recorder.getMaxAmplitude() and the view redraws itself every ANIMATION_INTERVAL ms; the needle
 * falls back slowly, so peaks stay readable. Otherwise it rests at the left.
 */
public class VUMeter extends View {

	private static final float MIN_ANGLE = (float) Math.PI / 8;
	private static final float MAX_ANGLE = (float) Math.PI * 7 / 8;
	private static final int MAX_AMPLITUDE = 32768;
	private static final long ANIMATION_INTERVAL = 70;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF arc = new RectF();
	private float currentAngle = MIN_ANGLE;
	private Recorder recorder;

	public VUMeter(Context context) {
		this(context, null);
	}

	public VUMeter(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	public void setRecorder(Recorder recorder) {
		this.recorder = recorder;
		invalidate();
	}

	/** Starts following the recorder; the redraws stop by themselves when recording ends. */
	public void startVu() {
		invalidate();
	}

	private boolean recording() {
		return recorder != null && recorder.state() == Recorder.RECORDING_STATE;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float angle = MIN_ANGLE;
		if (recording()) {
			angle += (MAX_ANGLE - MIN_ANGLE) * Math.min(recorder.getMaxAmplitude(), MAX_AMPLITUDE) / MAX_AMPLITUDE;
		}
		currentAngle = angle > currentAngle ? angle : Math.max(angle, currentAngle - 0.1f);

		float w = getWidth();
		float h = getHeight();
		float pivotX = w / 2f;
		float pivotY = h * 0.8f;
		float length = Math.min(pivotX, pivotY) * 0.9f;

		paint.setStyle(Paint.Style.STROKE);
		arc.set(pivotX - length, pivotY - length, pivotX + length, pivotY + length);
		canvas.drawArc(arc, 180 + (float) Math.toDegrees(MIN_ANGLE),
				(float) Math.toDegrees(MAX_ANGLE - MIN_ANGLE), false, paint);
		float x = pivotX - length * (float) Math.cos(currentAngle);
		float y = pivotY - length * (float) Math.sin(currentAngle);
		canvas.drawLine(pivotX, pivotY, x, y, paint);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(pivotX, pivotY, paint.getStrokeWidth() * 2, paint);

		if (recording() || currentAngle > MIN_ANGLE) {
			postInvalidateDelayed(ANIMATION_INTERVAL);
		}
	}
}

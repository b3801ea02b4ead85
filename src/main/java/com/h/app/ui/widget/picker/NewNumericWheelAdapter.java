package com.h.app.ui.widget.picker;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Wheel adapter for quarter-hour minute values.
 */
public class NewNumericWheelAdapter extends AbstractWheelTextAdapter {

	/** The default max value */
	public static final int DEFAULT_MAX_VALUE = 9;

	/** The default min value */
	private static final int DEFAULT_MIN_VALUE = 0;

	// Values
	private int minValue;
	private int maxValue;

	// format

	private String format;

	/**
	 * Constructor
	 *
	 * @param context
	 *            the current context
	 */
	public NewNumericWheelAdapter(Context context) {
		this(context, DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
	}

	/**
	 * Constructor
	 *
	 * @param context
	 *            the current context
	 * @param minValue
	 *            the wheel min value
	 * @param maxValue
	 *            the wheel max value
	 */
	public NewNumericWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, null);
	}

	/**
	 * Constructor
	 *
	 * @param context
	 *            the current context
	 * @param minValue
	 *            the wheel min value
	 * @param maxValue
	 *            the wheel max value
	 * @param format
	 *            the format string
	 */
	public NewNumericWheelAdapter(Context context, int minValue, int maxValue,
			String format) {
		super(context);

		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	protected void configureTextView(TextView view) {
		super.configureTextView(view);
		// Applies to every item view this adapter configures.
		view.setTextSize(25);
		view.setTypeface(Typeface.SANS_SERIF);
	}

	@Override
	public CharSequence getItemText(int index) {
		String tmp = null;

		if (index == 0) {
			tmp = "00";
		}

		else if (index == 1) {
			tmp = "15";
		}

		else if (index == 2) {
			tmp = "30";
		}

		else if (index == 3) {
			tmp = "45";
		}

		else {
			setTextSize(20);
		}
		return tmp;
	}

	@Override
	public int getItemsCount() {
		// Must stay in step with the four labels in getItemText.
		return 4;
	}

}

/*
 * Shows a bottom-anchored dialog with three linked wheels for picking a day, an hour and a minute,
 * and reports the choice as strings. The constructor fills the list with seven days starting
 * tomorrow, each holding twelve hours from 9 to 20, and each hour holds a 00 and a 30 minute
 * entry. onCreate wires the wheels so that moving the day wheel rebuilds the hour wheel, and
 * moving the hour wheel rebuilds the minute wheel from curThreeHour. The OK button looks up the
 * three current wheel indexes in that nested list and passes the stored real values to the
 * listener.
 */
package com.h.app.ui.widget.picker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;

import com.landeno.customclient.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ThreeTimePickerDialog extends Dialog {

	private static final String TAG = "SelfPickupDialog.class";
	/**
	 * Static formatters shared by every instance; sdf gives the month-day label for days three to
	 * seven, and sdfreal gives the full date string sent back on OK.
	 */
	public static SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
	public static SimpleDateFormat sdfreal = new SimpleDateFormat("yyyy-MM-dd");
	private OnOkClickListener okListener;

	private WheelView dayView;
	private WheelView hourView;
	private WheelView minuiew;
	private Button okButton;
	private WheelViewAdapter dayAdapter;

	/**
	 * True while the day wheel is being dragged, so change events are skipped until scrolling ends
	 * and the hour wheel is rebuilt only once.
	 */
	private boolean scrollingDay = false;
	private int currentDayIndex = 0;

	private boolean scrollingDistrict = false;

	private ArrayList<ThreeTime> timelist = new ArrayList<ThreeTimePickerDialog.ThreeTime>(12);
	/**
	 * The hour whose minute list fills the minute wheel; it is set only in updateDay, from the
	 * hour index current when the day was last refreshed.
	 */
	private ThreeHour curThreeHour;

	public ThreeTimePickerDialog(Context context) {
		this(context, 0, new ArrayList<ThreeTime>(12), null);
	}

	/**
	 * The given list is kept by reference and initData appends to it, so the caller's list ends up
	 * holding the seven new days, and any entries already in it also get the twelve hours
	 * appended.
	 */
	public ThreeTimePickerDialog(Context context, int theme, ArrayList<ThreeTime> timelist, OnOkClickListener listener) {
		super(context, theme);
		this.okListener = listener;
		this.timelist = timelist;

		initData();
		this.okListener = listener;
	}

	/**
	 * Builds offsets 1 to 7 from today: offset 1 is labelled "tomorrow" (明天), offset 2 "the day
	 * after tomorrow" (后天), and the rest by month and day, giving 7 × 12 × 2 = 168 selectable
	 * slots.
	 */
	private void initData() {
		for (int i = 1; i <= 7; i++) {
			// A new Calendar per pass keeps each offset relative to now instead of adding up
			// across passes.
			Calendar currentCalendar = Calendar.getInstance(Locale.CHINESE);
			currentCalendar.add(Calendar.DATE, i);
			Date date = currentCalendar.getTime();

			ThreeTime tt = new ThreeTime();
			if (i == 1) {
				tt.setDispName("明天");
			} else if (i == 2) {
				tt.setDispName("后天");
			} else {
				tt.setDispName(sdf.format(date));
			}
			tt.setRealDay(sdfreal.format(date));
			timelist.add(tt);
		}

		for (ThreeTime tt : timelist) {
			ArrayList<ThreeHour> hourlise = tt.getHourlise();

			hourlise.add(new ThreeHour("9点", "09"));
			hourlise.add(new ThreeHour("10点", "10"));
			hourlise.add(new ThreeHour("11点", "11"));
			hourlise.add(new ThreeHour("12点", "12"));
			hourlise.add(new ThreeHour("13点", "13"));
			hourlise.add(new ThreeHour("14点", "14"));
			hourlise.add(new ThreeHour("15点", "15"));
			hourlise.add(new ThreeHour("16点", "16"));
			hourlise.add(new ThreeHour("17点", "17"));
			hourlise.add(new ThreeHour("18点", "18"));
			hourlise.add(new ThreeHour("19点", "19"));
			hourlise.add(new ThreeHour("20点", "20"));

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The layout must be inflated and set before the window calls below, which then size the
		// dialog full width, wrap its height and pin it to the bottom edge.
		LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.dialog_three_timepicker, null);

		setContentView(view);
		getWindow().setWindowAnimations(R.style.dialogWindowAnim);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		Button button_cancel = (Button) view.findViewById(R.id.button_cancel);
		button_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any RuntimeException thrown by dismiss is caught and dropped, so the cancel
				// click does not crash.
				try {
					dismiss();
				} catch (RuntimeException e) {
				}
			}
		});

		okButton = (Button) view.findViewById(R.id.button_ok);
		okButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener, as from the one-argument constructor, OK does nothing and the
				// dialog stays open. Example: indexes 2, 3, 1 give the third day's date, "12" and
				// "30".
				if (okListener != null) {
					int dayId = dayView.getCurrentItem();
					int hourId = hourView.getCurrentItem();
					int minuyeId = minuiew.getCurrentItem();

					ThreeTime tt = timelist.get(dayId);
					ThreeHour th = tt.getHourlise().get(hourId);
					ThreeMinute tm = th.getMinuteList().get(minuyeId);

					okListener.onOkClickListener(tt.getRealDay(), th.getRealHour(), tm.getRealMinute());
				}
			}
		});

		dayView = (WheelView) view.findViewById(R.id.day);
		hourView = (WheelView) view.findViewById(R.id.hour);
		minuiew = (WheelView) view.findViewById(R.id.minus);

		dayView.setVisibleItems(5);
		dayAdapter = new ThreeDayAdapter(getContext());
		dayView.setViewAdapter(dayAdapter);

		dayView.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Events that arrive mid-drag are skipped; onScrollingFinished below does the
				// refresh instead.
				if (!scrollingDay) {
					try {
						ThreeTime threeDay = timelist.get(newValue);
						currentDayIndex = newValue;
						updateDay(dayView, threeDay, newValue);
					} catch (Throwable e) {
					}
				}
			}
		});

		dayView.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				scrollingDay = true;
			}

			public void onScrollingFinished(WheelView wheel) {
				scrollingDay = false;
				try {
					int newValue = dayView.getCurrentItem();
					currentDayIndex = newValue;
					ThreeTime city = timelist.get(newValue);
					updateDay(dayView, city, newValue);
				} catch (Throwable e) {
				}
			}
		});

		hourView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The minute wheel is rebuilt from curThreeHour rather than from the newly
				// selected hour.
				if (!scrollingDistrict) {
					try {
						ThreeHour threeHour = curThreeHour;
						if (null != threeHour) {
							updateMinus(wheel, threeHour);
						}
					} catch (Throwable e) {
					}
				}
			}
		});

		hourView.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				scrollingDistrict = true;
			}

			public void onScrollingFinished(WheelView wheel) {
				scrollingDistrict = false;
				try {
					ThreeHour threeHour = curThreeHour;
					if (null != threeHour) {
						updateMinus(wheel, threeHour);
					}
				} catch (Throwable e) {
				}
			}
		});

		// Moving to item 1 and back to 0 reports index changes, so the change listeners run and
		// fill the hour and minute wheels before the user touches them.
		dayView.setCurrentItem(1);
		dayView.setCurrentItem(0);

		hourView.setCurrentItem(1);
		hourView.setCurrentItem(0);

	}

	/**
	 * Replaces the minute wheel's adapter with one over the given hour's minute list; the selected
	 * minute index is left as it was.
	 */
	protected void updateMinus(WheelView wheel, ThreeHour threeHour) {

		ArrayList<ThreeMinute> minutelist = threeHour.getMinuteList();

		int len = minutelist.size();

		ThreeMinuteAdapter adapter = new ThreeMinuteAdapter(getContext(), minutelist);
		minuiew.setViewAdapter(adapter);
	}

	/**
	 * 切换日期后刷新小时列表
	 * 
	 * @param disView
	 * @param threeDay
	 * @param newValue
	 */
	protected void updateDay(WheelView disView, ThreeTime threeDay, int newValue) {
		// Installs a fresh hour adapter, then keeps the hour index if it still fits. Example: with
		// 12 hours and index 15, the wheel moves to 11; with an empty list it goes to 0.
		ArrayList<ThreeHour> hourlise = threeDay.getHourlise();

		int len = hourlise.size();

		ThreeHourAdapter adapter = new ThreeHourAdapter(getContext(), hourlise);
		hourView.setViewAdapter(adapter);

		int currentHour = hourView.getCurrentItem();
		// Reads the hour at the current index before any clamping below, so the index must already
		// be inside the new list.
		curThreeHour = hourlise.get(currentHour);

		if (len - 1 < currentHour) {
			len = len - 1;
			if (len < 0) {
				len = 0;
			}
			hourView.setCurrentItem(len);

		} else {

			hourView.setCurrentItem(currentHour);
		}

	}

	/**
	 * Day labels come straight from timelist, so the wheel always shows as many rows as the list
	 * holds.
	 */
	private class ThreeDayAdapter extends AbstractWheelTextAdapter {
		protected ThreeDayAdapter(Context context) {
			super(context, R.layout.day_layout, NO_RESOURCE);
			setItemTextResource(R.id.title_name);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			return timelist.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return timelist.get(index).getDispName();
		}
	}

	/**
	 * One selectable day: dispName is the wheel label, realDay is the yyyy-MM-dd value returned on
	 * OK, and hourlise holds its hours; realName is not set by initData.
	 */
	public static class ThreeTime {
		public ArrayList<ThreeHour> getHourlise() {
			return hourlise;
		}

		private String dispName;
		private String realName;
		private String realDay;

		public String getRealDay() {
			return realDay;
		}

		public void setRealDay(String realDay) {
			this.realDay = realDay;
		}

		/**
		 * 数据
		 */
		private ArrayList<ThreeHour> hourlise = new ArrayList<ThreeTimePickerDialog.ThreeHour>();

		public String getDispName() {
			return dispName;
		}

		public void setDispName(String dispName) {
			this.dispName = dispName;
		}

		public String getRealName() {
			return realName;
		}

		public void setRealName(String realName) {
			this.realName = realName;
		}

	}

	public static class ThreeHour {
		private String dispHour;
		private String realHour;
		/**
		 * Every new hour starts with two minute options, 00 and 30, added by the constructor
		 * below.
		 */
		private ArrayList<ThreeMinute> minuteList = new ArrayList<ThreeTimePickerDialog.ThreeMinute>(2);

		public ThreeHour(String dispHour, String realHour) {
			this.dispHour = dispHour;
			this.realHour = realHour;
			minuteList.add(new ThreeMinute("00分", "00"));
			minuteList.add(new ThreeMinute("30分", "30"));
		}

		public ArrayList<ThreeMinute> getMinuteList() {
			return minuteList;
		}

		public void setMinuteList(ArrayList<ThreeMinute> minuteList) {
			this.minuteList = minuteList;
		}

		public String getDispHour() {
			return dispHour;
		}

		public void setDispHour(String dispHour) {
			this.dispHour = dispHour;
		}

		public String getRealHour() {
			return realHour;
		}

		public void setRealHour(String realHour) {
			this.realHour = realHour;
		}
	}

	public static class ThreeMinute {
		/**
		 * These defaults are overwritten by the only constructor, so they show only after a setter
		 * is given such a value.
		 */
		private String realMinute = "0";
		private String dispMinute = "0分";

		public ThreeMinute(String dispMinute, String realMinute) {
			this.dispMinute = dispMinute;
			this.realMinute = realMinute;
		}

		public String getRealMinute() {
			return realMinute;
		}

		public void setRealMinute(String realMinute) {
			this.realMinute = realMinute;
		}

		public String getDispMinute() {
			return dispMinute;
		}

		public void setDispMinute(String dispMinute) {
			this.dispMinute = dispMinute;
		}
	}

	/**
	 * Shares the day row layout and text view with the other two adapters; only the list and label
	 * field differ.
	 */
	private class ThreeMinuteAdapter extends AbstractWheelTextAdapter {
		private ArrayList<ThreeMinute> minulise;

		protected ThreeMinuteAdapter(Context context, ArrayList<ThreeMinute> hourlise) {
			super(context, R.layout.day_layout, NO_RESOURCE);
			setItemTextResource(R.id.title_name);

			this.minulise = hourlise;
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			return minulise.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return minulise.get(index).getDispMinute();
		}
	}

	/**
	 * Holds the hour list of one day; updateDay creates a new instance each time the day changes.
	 */
	private class ThreeHourAdapter extends AbstractWheelTextAdapter {
		private ArrayList<ThreeHour> hourlise;

		protected ThreeHourAdapter(Context context, ArrayList<ThreeHour> hourlise) {
			super(context, R.layout.day_layout, NO_RESOURCE);
			setItemTextResource(R.id.title_name);

			this.hourlise = hourlise;
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			return hourlise.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return hourlise.get(index).getDispHour();
		}
	}

	/**
	 * day is yyyy-MM-dd, hour is a two-digit string from "09" to "20", and minute is "00" or "30".
	 */
	public interface OnOkClickListener {
		/**
		 * 确认按钮的回调，返回选定的日期、小时和分钟
		 */
		public void onOkClickListener(String day, String hour, String minute);
	}
}

/*
 * Shows a bottom-anchored dialog with two wheels, one for the day and one for an hour slot, so the
 * user can pick a delivery time window. onCreate reads the working hours and slot length from the
 * app config, then builds a DaysEntities table of up to five days, each with the hour slots still
 * open. Turning the day wheel refills the hour wheel through updateHour and records the chosen day
 * in the shared table. Pressing OK turns the selected day and slot into a DateBody and hands it to
 * the OnOkClickListener.
 */
package com.h.app.ui.widget.picker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.h.app.base.Logger;
import com.landeno.customclient.R;
import com.landeno.customclient.YxhdCustomApp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class NewDateDialog extends Dialog {

	private static final String TAG = "NewDateDialog";
	/** 日历 */
	private Calendar calendar;

	/** 日期的 */
	private WheelView dayView;

	/** 小时的 */
	private WheelView hourView;

	/**
	 * Set while a wheel is being dragged; the day change listener does no work while it is set,
	 * and the scroll-finished callback makes the update once with the final position.
	 */
	private boolean scrollingDay = false;
	private boolean scrollingHour = false;
	private int presetdelayhour = 2; //默认是预设送鞋时间是2小时
	private int workbegin = 9; //默认工作时间9：00上班
	private int workend = 21;  //默认的工作时间21：00下班

	/**
	 * Slot table shared by the days adapter, both day listeners and the OK handler; it must be
	 * built before the day wheel gets its adapter.
	 */
	DaysEntities entity;
	OnOkClickListener okListener;
	Button okButton;
	private WindowManager.LayoutParams lp;

	public NewDateDialog(Context context, int theme, OnOkClickListener listener) {
		super(context, theme);
		okListener = listener;
	}

	public NewDateDialog(Context context) {
		this(context, 0, null);
	}

	private SimpleDateFormat format = new SimpleDateFormat("yyyy-M-dd HH:mm:ss");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// An empty config value falls back to 9 or 21; a non-numeric value makes Integer.valueOf
		// throw NumberFormatException.
		String worktimebegin = YxhdCustomApp.getApp().getAppHConfig().getMyConfig().worktimebegin;
		String worktimeend = YxhdCustomApp.getApp().getAppHConfig().getMyConfig().worktimeend;

		if (TextUtils.isEmpty(worktimebegin)) {
			worktimebegin = "9";
		}
		if (TextUtils.isEmpty(worktimeend)) {
			worktimeend = "21";
		}

		workbegin = Integer.valueOf(worktimebegin);
		workend = Integer.valueOf(worktimeend);
		// Used as the length in hours of each slot (officalDhour) and passed again into DateBody.
		presetdelayhour = YxhdCustomApp.getApp().getAppHConfig().getMyConfig().presetdelayhour;

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.new_date_dialog, null);
		setContentView(view);
		getWindow().setWindowAnimations(R.style.dialogWindowAnim);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

		// Current time; DaysEntities may move this calendar one day ahead.
		calendar = Calendar.getInstance(Locale.CHINA);

		// Builds five candidate days with slots of presetdelayhour hours and a one-hour lead; it
		// reads workbegin and workend, so it must run after they are set above.
		entity = new DaysEntities(calendar, 5, presetdelayhour, 1);

		Button button_cancel = (Button) view.findViewById(R.id.button_cancel);
		button_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					NewDateDialog.this.dismiss();
				} catch (RuntimeException e) {

				}
			}
		});
		okButton = (Button) view.findViewById(R.id.button_ok);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (okListener != null) {
					// Both indexes point into entity.dates and that day's hours list, which hold
					// exactly the items the wheels show.
					int dayId = dayView.getCurrentItem();
					int hourId = hourView.getCurrentItem();

					Logger.i(TAG, "---------------------------dayId = " + dayId + ", hourId = " + hourId);
					DaysEntity ent = entity.dates.get(dayId);
					Date time = ent.time;
					Calendar calen = Calendar.getInstance(Locale.CHINA);
					MyHours hour = ent.hours.get(hourId);
					DateBody dbody = new DateBody(time, hour.hour, hour.starthour, presetdelayhour);
					okListener.onOkClickListener(dbody);
				}
			}
		});
		dayView = (WheelView) view.findViewById(R.id.day);
		hourView = (WheelView) view.findViewById(R.id.hour);

		// 设置日期
		dayView.setVisibleItems(5);
		dayView.setViewAdapter(new DaysAdapter(getContext()));

		dayView.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// While dragging, this is skipped; onScrollingFinished makes the same update, so
				// the hour wheel is rebuilt once per drag, not on every step. Errors such as an
				// out-of-range index are swallowed.
				if (!scrollingDay) {

					try {
						DaysEntity day = entity.dates.get(newValue);
						updateHour(hourView, day, newValue);
						entity.currentDayIndex = newValue;
						entity.currentDay = day.dayName;
						entity.currentEntity = day;
					} catch (Throwable e) {

					}

				}
			}
		});
		dayView.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {

				scrollingDay = true;
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				scrollingDay = false;

				try {
					int newValue = dayView.getCurrentItem();
					DaysEntity day = entity.dates.get(newValue);
					updateHour(hourView, day, newValue);
					entity.currentDayIndex = newValue;
					entity.currentDay = day.dayName;
					entity.currentEntity = day;
				} catch (Throwable e) {

				}
			}

		});

		hourView.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!scrollingHour) {
					try {
						DaysEntity day = entity.currentEntity;
					} catch (Throwable e) {

					}
				}
			}
		});
		hourView.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
				scrollingHour = true;

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				scrollingHour = false;
				try {
					DaysEntity day = entity.currentEntity;
					int newValue = hourView.getCurrentItem();
				} catch (Throwable e) {

				}
			}
		});

		// Moving to 1 and back to 0 makes the day change listener run for index 0, which fills the
		// hour wheel for the first day.
		dayView.setCurrentItem(1);
		dayView.setCurrentItem(0);
	}

	/**
	 * Rebuilds the hour wheel from the day's slot labels and keeps the earlier index if it still
	 * fits. Example: index 6 selected, new day has 4 slots, so len1 = 3 < 6 and the wheel moves to
	 * 3; with no slots it moves to 0.
	 */
	protected void updateHour(WheelView hourView, DaysEntity daysEntity, int currentItem) {
		ArrayList<MyHours> hour = daysEntity.hours;
		int len = hour.size();
		String item[] = new String[len];
		for (int i = 0; i < len; i++) {
			item[i] = hour.get(i).hour;
		}

		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(getContext(), item);
		hourView.setViewAdapter(adapter);
		int currentHour = hourView.getCurrentItem();

		int len1 = item.length - 1;
		if (len1 < currentHour) {
			if (len1 < 0) {
				len1 = 0;
			}
			hourView.setCurrentItem(len1);
		} else {
			hourView.setCurrentItem(currentHour);
		}

	}

	private static SimpleDateFormat formatYMD = new SimpleDateFormat("yyyy-MM-dd");
	private static SimpleDateFormat formatYMDdisp = new SimpleDateFormat("yyyy-MM-dd E");

	/**
	 * One selectable day: time is its date, dayName its "yyyy-MM-dd" text, and hours its open
	 * slots.
	 */
	public class DaysEntity {
		public String dayName;

		public String dayValue;

		/** 显示的名字 */
		public String dayDisplayValue;

		public String dayRealValue;

		public Date time;

		public ArrayList<MyHours> hours = new ArrayList<NewDateDialog.MyHours>();

		@Override
		public String toString() {
			return "dayName =" + dayName + ", dayValue = " + dayValue;
		}

	}

	/**
	 * One slot: hour is its label such as "16点-18点" and starthour its first hour, here 16.
	 */
	public class MyHours {
		public String hour;
		public int starthour;
	}

	/**
	 * Holds the list of days that have at least one slot, plus the day currently chosen, which the
	 * day listeners update.
	 */
	public class DaysEntities {
		public ArrayList<DaysEntity> dates = new ArrayList<DaysEntity>();

		public String currentDay, currentHour, currentMinu;
		public int currentDayIndex, currentHourIndex;

		public DaysEntity currentEntity;

		/**
		 * Example with workbegin 9, workend 21, afterSend 1, officalDhour 2 at 14:30: the minute
		 * is not 0, so 14+1+1 = 16 < 21 and today is kept; day 0 starts at 16 and gets 16-18,
		 * 17-19, 18-20, 19-21; days 1 to 4 start at 9 and get 11 slots each.
		 */
		public DaysEntities(Calendar calendar, int dayOfpaly, int officalDhour, int afterSend) {
			int cyear = calendar.get(Calendar.YEAR);
			int cday = calendar.get(Calendar.DAY_OF_MONTH);
			int cmonth = calendar.get(Calendar.MONTH);
			int chour = calendar.get(Calendar.HOUR_OF_DAY);
			int cminuthour = calendar.get(Calendar.MINUTE);

			boolean istomorrow = false;

			// On the hour, the lead is afterSend hours; past the hour, one more hour is added to
			// reach the next whole hour. At 20:00, 20+1 = 21 >= 21, so the list starts tomorrow.
			if (cminuthour == 0) { //0分钟比较

				int afterhour = chour + afterSend;

				if (afterhour >= workend) {
					istomorrow = true;
				} else {
					istomorrow = false;
				}

			} else { //大于0分钟的比较
				int afterhour = chour + afterSend + 1;
				if (afterhour >= workend) {
					istomorrow = true;
				} else {
					istomorrow = false;
				}
			}

			// 当前时间加上送出间隔已到下班时间，则从明天开始
			if (istomorrow) {
				// Calendar is lenient by default, so day 32 of a month rolls over into the next
				// month. This changes the caller's calendar object.
				calendar.set(cyear, cmonth, cday + 1, chour, cminuthour);
			}

			int dayOfPlay = dayOfpaly;
			int startHour = chour;

			for (int i = 0; i < dayOfPlay; i++) {
				DaysEntity object = new DaysEntity();

				// A clone per day keeps the base calendar unchanged while adding i days.
				Calendar proxyCalen = (Calendar) calendar.clone();
				proxyCalen.add(Calendar.DAY_OF_YEAR, i);

				object.dayName = formatYMD.format(proxyCalen.getTime()).toString();
				object.dayDisplayValue = formatYMDdisp.format(proxyCalen.getTime()).toString();
				object.time = proxyCalen.getTime();

				if (istomorrow) {
					startHour = workbegin;
				} else {

					// 如果是当前这一天,起始时间为当前时间之后的整点加上送出间隔
					if (i == 0) {
						//比较目前时间是否在上班时间前、后
						int dhour = startHour - workbegin;
						if (dhour >= 0) { //已到上班时间
							if (cminuthour == 0) {
								startHour += afterSend;
							} else {
								startHour = startHour + afterSend + 1;
							}
						} else if (dhour < 0) { //尚未上班，起始时间为上班时间
							startHour = workbegin;
						}

					} else {
						startHour = workbegin;
					}
				}

				ArrayList<MyHours> hours = object.hours;
				// A slot is added only if its end j + officalDhour stays at or before workend;
				// with 20 and length 2 the end is 22 > 21, so it is dropped.
				for (int j = startHour; j < workend; j++) {
					int code2 = j + officalDhour;
					MyHours h = new MyHours();
					if (code2 <= workend) {
						h.starthour = j;
						h.hour = String.format("%02d点-%02d点", j, code2);
						hours.add(h);
					}

				}

				// Days without slots are dropped, so dates can hold fewer than dayOfpaly entries.
				// At 19:00, day 0 starts at 20, its only candidate ends at 22, so the list holds
				// four days.
				if (hours.size() == 0) {
					continue;
				}

				dates.add(object);

			} // for of dayOfPlay

		}

	}

	/**
	 * Adapter for days
	 */
	private class DaysAdapter extends AbstractWheelTextAdapter {

		protected DaysAdapter(Context context) {
			super(context, R.layout.country_layout, 0);
			setItemTextResource(R.id.country_name);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			// Item count and text come straight from the shared table, so the wheel shows each
			// day's dayName in list order.
			return entity.dates.size();
		}

		@Override
		protected CharSequence getItemText(int index) {

			DaysEntity d = entity.dates.get(index);
			return d.dayName;
		}

	}

	/**
	 * Receives the chosen day, slot label, slot start hour and slot length when OK is pressed.
	 */
	public static interface OnOkClickListener {
		public void onOkClickListener(DateBody dbody);
	}

}

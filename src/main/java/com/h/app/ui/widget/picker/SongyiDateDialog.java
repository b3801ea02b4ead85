/*
 * Shows a bottom dialog with a wheel of days and a wheel of hour slots, and hands the picked day
 * and slot to an OnOkClickListener as a DateBody. The caller can supply the day list, or the long
 * constructor reads working hours, dispatch hours and slot length from the app config and has
 * DaysEntities build it. createYuyueStartCalendar sets the shared startCalendar from the creation
 * time, the current time and a day offset. createDay then turns startCalendar into up to five days
 * of slots, optionally headed by a 暂不预约 entry. onCreate binds that list to the day wheel, and each
 * settled day change refills the hour wheel through updateHour.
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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;

import com.h.app.base.Logger;
import com.landeno.customclient.R;
import com.landeno.customclient.YxhdCustomApp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SongyiDateDialog extends Dialog {
	/**
	 * One row of the day wheel: its label, its Date and the hour slots offered for that day.
	 */
	public static class DaysEntity {
		public String dayName;

		public String dayValue;

		public String dayDisplayValue;

		public String dayRealValue;

		public Date time;

		/**
		 * 1 for a real day; createDay sets 0 only on the 暂不预约 entry, and the OK handler logs the
		 * day name for type 0.
		 */
		public int type = 1;
		/**
		 * Loop position in createDay, set before empty days are dropped and before the 暂不预约 entry
		 * is inserted, so it can differ from the row's position in the list.
		 */
		public int index = 0;

		public ArrayList<MyHours> hours = new ArrayList<MyHours>();

		@Override
		public String toString() {
			return "dayName =" + dayName + ", dayValue = " + dayValue;
		}
	}

	/**
	 * One hour slot: hour is the wheel label such as "09点-11点", and starthour is its first hour,
	 * or -1 for the 暂不预约 slot.
	 */
	public static class MyHours {
		public String hourvalue;

		public String hour;
		public int starthour;
	}

	public static interface OnOkClickListener {
		public void onOkClickListener(DateBody Str);
	}

	WheelView dayView;
	WheelView hourView;
	Button okButton;
	protected Date songyiStartDate;

	private DaysAdapter daysAdapter;

	/**
	 * True while the user drags the day wheel; change events are ignored then and the hour wheel
	 * is refilled once when scrolling finishes.
	 */
	private boolean scrollingDay = false;

	private boolean scrollingHour = false;
	private static final String TAG = "NewDateDialog";
	/**
	 * 每天展示的集合
	 */
	DaysEntities entity;

	OnOkClickListener okListener;
	// 提前的时间
	private int presetdelayhour = 2;
	// 派单all
	private int dispatchallInt = 7;

	private int dispatchmidInt = 15;

	private int workbegin = 5;

	private int workend = 23;
	public Calendar getStartCalendar() {
		return startCalendar;
	}


	public void setStartCalendar(Calendar startCalendar) {
		this.startCalendar = startCalendar;
	}

	/**
	 * Written by createYuyueStartCalendar and read by createDay for the first day and its first
	 * hour; the list constructor leaves it null.
	 */
	private Calendar startCalendar;
	/**
	 * Month is unpadded and day is padded, so labels look like "2024-3-05"; createDay uses it for
	 * dayName.
	 */
	private static SimpleDateFormat formatYMD = new SimpleDateFormat("yyyy-M-dd");
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-M-dd HH:mm:ss");

	/**
	 * Uses the given days as they are: their contents are copied into a fresh DaysEntities, and
	 * neither the config nor startCalendar is read.
	 */
	public SongyiDateDialog (Context context, int theme,
			OnOkClickListener okListener, ArrayList<DaysEntity> datas) {
		super(context, theme);
		this.okListener = okListener;
		 entity = new DaysEntities();
		entity.dates.clear();
		entity.dates.addAll(datas);
	}
	public SongyiDateDialog(Context context) {
		// Defaults: theme 0, no listener (so OK does nothing), now as the creation time, not a
		// reservation, a two-day offset, and a 暂不预约 entry at the top.
		this(context, 0, null, Calendar.getInstance(Locale.CHINA), false, 2,true);
	}

	public SongyiDateDialog(Context context, int theme,
			OnOkClickListener okListener, Calendar ccalendar, boolean isYuyue,
			int dday,boolean isSet) {

		super(context, theme);
		this.okListener = okListener;
		String worktimebegin = YxhdCustomApp.getApp().getAppHConfig()
				.getMyConfig().worktimebegin;
		String worktimeend = YxhdCustomApp.getApp().getAppHConfig()
				.getMyConfig().worktimeend;
		String dispatchall = YxhdCustomApp.getApp().getAppHConfig()
				.getMyConfig().dispatchall;
		String dispatchmid = YxhdCustomApp.getApp().getAppHConfig()
				.getMyConfig().dispatchmid;
		// Fallbacks when a config value is empty. Integer.valueOf below throws
		// NumberFormatException on any non-numeric value.
		if (TextUtils.isEmpty(worktimebegin)) {
			worktimebegin = "9";
		}
		if (TextUtils.isEmpty(worktimeend)) {
			worktimeend = "21";
		}
		if (TextUtils.isEmpty(dispatchall)) {
			dispatchall = "9";
		}
		if (TextUtils.isEmpty(dispatchmid)) {
			dispatchmid = "21";
		}
		workbegin = Integer.valueOf(worktimebegin);
		workend = Integer.valueOf(worktimeend);
		dispatchallInt = Integer.valueOf(dispatchall);
		dispatchmidInt = Integer.valueOf(dispatchmid);
		// createDay only reads this copy, and createYuyueStartCalendar clones it again before
		// calling set, so the caller's calendar is never changed.
		Calendar createCalendar = (Calendar) ccalendar.clone();

		Calendar currentCalendar = Calendar.getInstance(Locale.CHINA);
		presetdelayhour = YxhdCustomApp.getApp().getAppHConfig().getMyConfig().presetdelayhour;
		
		// Has to run after the four hour fields and presetdelayhour are assigned, because
		// DaysEntities reads them from this dialog while it builds the days.
		this.entity = new DaysEntities(currentCalendar, createCalendar, isYuyue,
				dday,isSet,presetdelayhour,1);
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.new_date_dialog, null);
		setContentView(view);
		// The window is placed at the bottom and stretched to full width, with its height
		// following the content.
		getWindow().setWindowAnimations(R.style.dialogWindowAnim); // 设置窗口弹出动画
		getWindow().setGravity(Gravity.BOTTOM);
		// set a large value put it in bottom
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		Button button_cancel = (Button) view.findViewById(R.id.button_cancel);
		button_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					dismiss();
				} catch (RuntimeException e) {

				}
			}
		});
		okButton = (Button) view.findViewById(R.id.button_ok);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The selected indexes go straight into get calls outside the try block, so an
				// empty day list or an empty hour wheel throws here.
				if (okListener != null) {
					int dayId = dayView.getCurrentItem();
					int hourId = hourView.getCurrentItem();
					
					DaysEntity ent = entity.dates.get(dayId);
					Date time = ent.time;
					MyHours hour = ent.hours.get(hourId);
					
					// For the 暂不预约 row this carries starthour -1, and time is null because
					// createDay never sets it on that row.
					DateBody dbBody = new DateBody(time,hour.hour,hour.starthour,presetdelayhour);
					Logger.i(TAG, "ent.type =" + ent.type);
					if (ent.type == 0) {
						Logger.i(TAG, ent.dayName);

						okListener.onOkClickListener(dbBody);

					} else {
						// Both branches send the same DateBody. Only this one swallows an
						// IndexOutOfBoundsException thrown inside the listener.
						try {

							okListener.onOkClickListener(dbBody);
						} catch (IndexOutOfBoundsException e) {
						}
					}

				}
			}
		});
		dayView = (WheelView) view.findViewById(R.id.day);
		hourView = (WheelView) view.findViewById(R.id.hour);
		dayView.setVisibleItems(5);
		// The adapter keeps a reference to entity.dates rather than a copy, so later changes to
		// that list show up in the wheel.
		daysAdapter = new DaysAdapter(getContext(), entity.dates);
		dayView.setViewAdapter(daysAdapter);

		// 添加change事件
		dayView.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Skipped during a drag. onScrollingFinished does the same work for the day the
				// wheel settles on.
				if (!scrollingDay) {
					try {
						DaysEntity day = entity.dates.get(newValue);
						updateHour(hourView, day, newValue);
						// Records the selection in entity. Nothing else in the code reads these
						// fields.
						entity.currentDayIndex = newValue;
						entity.currentDay = day.dayName;
						entity.currentEntity = day;
						
					} catch (Throwable e) {

					}

				}
			}
		});

		// 添加滚动事件
		dayView.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				scrollingDay = true;
			}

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
		
		// The hour wheel gets an adapter only through updateHour, which only the day listeners
		// call. Stepping to item 1 and back to 0 gives the day wheel a change to report and leaves
		// the first day selected.
		dayView.setCurrentItem(1);
		dayView.setCurrentItem(0);
	}
	

	/**
	 * Replaces the hour wheel's labels with the slots of the chosen day and keeps the current hour
	 * index if it still fits. Example: with index 5 selected and a new day of 3 slots, len1 is 2,
	 * so the wheel moves to 2. With no slots, len1 is -1 and is raised to 0.
	 */
	protected void updateHour(WheelView hourView, DaysEntity daysEntity,
			int currentItem) {
		ArrayList<MyHours> hour = daysEntity.hours;
		int len = hour.size();
		String[] item = new String[len];
		for (int i = 0; i < len; i++) {
			item[i] = hour.get(i).hour;
		}

		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
				getContext(), item);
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

	/**
	 * Shows each DaysEntity's dayName in the country_name text view of the country_layout row.
	 */
	private class DaysAdapter extends AbstractWheelTextAdapter {

		ArrayList<DaysEntity> cdates;

		protected DaysAdapter(Context context, ArrayList<DaysEntity> dates) {
			super(context, R.layout.country_layout, 0);
			cdates = dates;
			setItemTextResource(R.id.country_name);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {

			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			return cdates.size();
		}

		@Override
		protected CharSequence getItemText(int index) {

			return cdates.get(index).dayName;
		}

	}

	/**
	 * 封装的设置
	 * 
	 */
	public  class DaysEntities {
		/**
		 * 每天展示的集合
		 */
		public ArrayList<DaysEntity> dates = new ArrayList<DaysEntity>();
		public String currentDay;
		public int currentDayIndex;
		public String currentHour;
		public int currentHourIndex;
		public String currentMinu;
		public DaysEntity currentEntity;
		
		public DaysEntities() {

		}

		/**
		 * 
		 * @param currentCalendar
		 *            当前的时间
		 * @param calendar
		 *            创建的时间
		 * @param isYuyue
		 *            是否预约
		 * @param dday
		 *            送单提前的天数
		 * @param isSet
		 *            是否添加"暂不预约"选项
		 */
		
		public DaysEntities(Calendar currentCalendar, Calendar calendar,
				boolean isYuyue, int dday,boolean isSet,int officalDhour,int afterSend) {
			// The caller's afterSend argument is handed to createDay, which never reads it.
			this.createDay(isYuyue, currentCalendar, calendar, dday,isSet,officalDhour,afterSend);
		}

		/**
		 * 
		 * @param isyuyue
		 *            是否预约
		 * @param currentCalendar
		 *            当前的时间
		 * @param createCalendar
		 *            创建的时间
		 * @param ddayPlay
		 *            送单提前的天数
		 * @param isSet
		 *            是否添加"暂不预约"选项
		 */
		public void createDay(boolean isyuyue, Calendar currentCalendar,
				Calendar createCalendar, int ddayPlay,boolean isSet,int officalDhour,int afterSend){
			// Rebuilds the list from scratch, so calling this again replaces the earlier days.
			this.dates.clear();
			int createyear = createCalendar.get(Calendar.YEAR);
			int createmonth = createCalendar.get(Calendar.MONTH);
			int createday = createCalendar.get(Calendar.DATE);
			int createhour = createCalendar.get(Calendar.HOUR_OF_DAY);
			// A creation hour of 9 or 10 is treated as 11 in every start-time rule below.
			if (createhour == 9 || createhour == 10) {
				createhour = 11;
			}
			int createminute = createCalendar.get(Calendar.MINUTE);
			int createdayOfyear =createCalendar.get(Calendar.DAY_OF_YEAR);
			

			int currenteyear = currentCalendar.get(Calendar.YEAR);
			int currentmonth = currentCalendar.get(Calendar.MONTH);
			int currentday = currentCalendar.get(Calendar.DATE);
			int currenthour = currentCalendar.get(Calendar.HOUR_OF_DAY);
			int currentminute = currentCalendar.get(Calendar.MINUTE);
			int currentdayOfyear =currentCalendar.get(Calendar.DAY_OF_YEAR);
			// 判断是否是预约
			if (isyuyue) {
				createYuyueStartCalendar(ddayPlay, createCalendar, createyear,
						createmonth, createday, createhour, createminute,
						createdayOfyear, currentCalendar, currenteyear,
						currentmonth, currentday, currenthour, currentminute,
						currentdayOfyear);
			} else {
				createYuyueStartCalendar(ddayPlay, createCalendar, createyear,
						createmonth, createday, createhour, createminute,
						createdayOfyear, currentCalendar, currenteyear,
						currentmonth, currentday, currenthour, currentminute,
						currentdayOfyear);
			}

			// 确定展示几天
			int dayOfPlay = 5;
			// The hours come from startCalendar and its minutes are ignored. A start hour at or
			// below dispatchallInt falls back to workbegin.
			int firstHour = startCalendar.get(Calendar.HOUR_OF_DAY);
			if (firstHour <= dispatchallInt) {
				firstHour = workbegin;
			}

			// Each day is startCalendar plus i days, and the Date keeps startCalendar's time of
			// day. Only the first day can begin later than workbegin.
			for (int i = 0; i < dayOfPlay; i++) {
				DaysEntity object = new DaysEntity();
				object.index = i;

				Calendar newCalendar = (Calendar) startCalendar.clone();
				newCalendar.add(Calendar.DAY_OF_YEAR, i);
				object.dayName = formatYMD.format(newCalendar.getTime())
						.toString();
				object.time = newCalendar.getTime();
				// 第一天从计算出的小时开始，其余从上班时间开始
				if (i == 0) {
					if (firstHour > workbegin) {

					} else {
						firstHour = workbegin;
					}

				} else {
					firstHour = workbegin;

				}

				ArrayList<MyHours> hours = object.hours;
				// Adds every slot that fits before workend. Example: workbegin 9, workend 21 and
				// officalDhour 2 give j from 9 to 19, "09点-11点" up to "19点-21点"; j=20 ends at 22
				// and is skipped.
				for (int j = firstHour; j < workend; j++) {
					MyHours h = new MyHours();
					int end = j + officalDhour;
					if (end <= workend) {
						h.starthour = j;
						h.hour = String.format("%02d点-%02d点", j, end);
						hours.add(h);
					}
					
				}
				// A day with no slot that fits is left out. Example: a first hour of 22 with
				// workend 21 never enters the loop, so the list can hold fewer than five days.
				if (hours.size() != 0) {
					dates.add(object);
				}

			}

			// 在最前面添加一个不预约
			if (isSet) {
				DaysEntity nonoYyue = new DaysEntity();
				nonoYyue.type = 0;
				MyHours h = new MyHours();
				h.hour = "暂不预约";
				h.starthour = -1;
				nonoYyue.hours.add(h);
				nonoYyue.dayName = "暂不预约";

				// Inserted at position 0, so the wheel opens on it. Its one slot has starthour -1
				// and no time.
				dates.add(0, nonoYyue);
			}

			DaysEntity entity = dates.get(0);

		}
		/**
		 * 根据创建的时间和当前的时间计算开始预约的时间
		 * 
		 * @return 当前与创建相差的天数
		 */
		private int createYuyueStartCalendar(int ddayPlay,
				Calendar createCalendar, int createyear, int createmonth,
				int createday, int createhour, int createminute,
				int createdayOfyear, Calendar currentCalendar,
				int currenteyear, int currentmonth, int currentday,
				int currenthour, int currentminute, int currentdayOfyear) {
			// The day-of-year difference is used within one year. When the current year is later,
			// whole elapsed days are used instead, with the division truncating any part day.
			int dDay = currentdayOfyear - createdayOfyear;
			if (currenteyear > createyear) {
				dDay = (int) ((currentCalendar.getTimeInMillis() - createCalendar
						.getTimeInMillis()) / (1000 * 3600 * 24));
			}

			// The start is the creation date plus ddayPlay days at the creation hour, or the next
			// hour when minutes are non-zero. Example: created on day D at 14:30 with ddayPlay 2
			// gives day D+2 at 15:30. Calendar's lenient set rolls an overflowing day or hour 24
			// into the next month or day.
			if (dDay <= 0) {
				// 有分钟时延后一小时
				startCalendar = (Calendar) createCalendar.clone();
				if (createminute == 0) {
					startCalendar.set(createyear, createmonth, createday + ddayPlay,
							createhour, createminute);
				} else {
					startCalendar.set(createyear, createmonth, createday + ddayPlay,
							createhour + 1, createminute);
				}
			} else if (dDay < ddayPlay) {
				// 如果在提单时间前，那么延后
				startCalendar = (Calendar) createCalendar.clone();
				if (createminute == 0) {
					startCalendar.set(createyear, createmonth, createday + ddayPlay,
							createhour, createminute);
				} else {
					startCalendar.set(createyear, createmonth, createday + ddayPlay,
							createhour + 1, createminute);
				}

			} else if (dDay == ddayPlay) {
				// 全派送时间前
				if (currenthour < dispatchallInt) {
					startCalendar = (Calendar) createCalendar.clone();
					if (createminute == 0) {
						startCalendar.set(createyear, createmonth, createday
								+ ddayPlay, createhour, createminute);
					} else {
						startCalendar.set(createyear, createmonth, createday
								+ ddayPlay, createhour + 1, createminute);
					}

				} else if (currenthour >= dispatchallInt
						&& currenthour < dispatchmidInt - 1) {

					// 如果正好手动派单打开了，那么需要统一延迟了
					// 如果当前的小时大于创建的小时
					if (currenthour > createhour) {
						startCalendar = (Calendar) currentCalendar.clone();
						startCalendar.set(currenteyear, currentmonth,
								currentday, dispatchmidInt + 1,
								currentminute);
					} else if (createhour <= dispatchmidInt - 1) {
						startCalendar = (Calendar) currentCalendar.clone();
						startCalendar.set(currenteyear, currentmonth,
								currentday, dispatchmidInt + 1,
								currentminute);

					} else {
							startCalendar = (Calendar) createCalendar.clone();
							// This else is reached only when createhour is at least
							// dispatchmidInt, so this test holds only when createhour equals
							// dispatchmidInt.
							if (createhour < (dispatchmidInt + 1)) {
								startCalendar.set(createyear, createmonth,
										createday + ddayPlay, dispatchmidInt + 1,
										createminute);
							} else {
								if (createminute == 0) {
									startCalendar.set(createyear, createmonth,
											createday + ddayPlay,
											createhour, createminute);
								} else {
									startCalendar.set(createyear, createmonth,
											createday + ddayPlay,
											createhour + 1, createminute);
								}
							}
					}

				} else if (currenthour >= dispatchmidInt - 1) {
					// 手动接单打开了，那么就是第二天了

					startCalendar = (Calendar) currentCalendar.clone();
					startCalendar.set(currenteyear, currentmonth, currentday + 1,
							workbegin, 0);

				}

			} else if (dDay > ddayPlay) {
				// With dDay past the offset, the start depends only on the current hour. Before
				// dispatchallInt it is today at workbegin; up to dispatchmidInt-1 it is today at
				// dispatchmidInt+1; later it is tomorrow at workbegin. Example with the defaults:
				// 10 o'clock gives today 22:mm, and createDay then finds no slot for that day.
				if (currenthour < dispatchallInt) {
					// 如果比全派送的小时小
					startCalendar = (Calendar) currentCalendar.clone();
					startCalendar.set(currenteyear, currentmonth, currentday,
							workbegin, 0);
				} else if (currenthour >= dispatchallInt
						&& currenthour < dispatchmidInt - 1) {
					// 如果正好手动派单打开了，那么需要统一延迟了
					startCalendar = (Calendar) currentCalendar.clone();
					startCalendar.set(currenteyear, currentmonth, currentday,
							dispatchmidInt + 1, currentminute);
				} else if (currenthour >= dispatchmidInt - 1) {
					// 手动接单打开了，从第二天的上班时间开始

					startCalendar = (Calendar) currentCalendar.clone();
					startCalendar.set(currenteyear, currentmonth, currentday + 1,
							workbegin, 0);
				}
			}
			// Every branch above sets startCalendar, because the three hour ranges together cover
			// every hour of the day.
			return dDay;
		}

	}
}

/*
 * Builds a list of bookable days and hour slots from the current time, the working hours, the slot
 * length, the number of days and a lead time, then shows them in a bottom-anchored picker with a
 * day wheel and an hour wheel. The DaysEntities constructor does the building once, during dialog
 * construction, so the slots reflect the clock at that moment rather than when the dialog is
 * shown. A settled day change runs updateHour to reload the hour wheel and records the day.
 * Changes are held back while scrollingDay is set. OK wraps the chosen day's date and slot into a
 * DateBody for the listener.
 */
package com.h.app.ui.widget.picker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.h.app.base.Logger;
import com.landeno.customclient.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ThreeServiceDateDialog extends Dialog {

	private static final String TAG = "ThreeServiceDateDialog";
	
	private static SimpleDateFormat formatYMD = new SimpleDateFormat("yyyy-M-dd");

	private boolean scrollingDay = false;
	private boolean scrollingHour = false;

	WheelView dayView;
	WheelView hourView;

	/**
	 * Fixed at 2 and passed as the last DateBody argument on OK; no constructor argument sets it.
	 */
	private int presetdelayhour = 2;

	private int dispatchallInt = 7;
	private int dispatchmidInt = 15;

	/**
	 * Slots start at or after workbegin and end no later than workend, both as hours of the day;
	 * the constructor replaces these defaults.
	 */
	private int workbegin = 5;
	private int workend = 23;
	private SimpleDateFormat format = new SimpleDateFormat(
			"yyyy-M-dd HH:mm:ss");

	OnOkClickListener okListener;
	DaysEntities entity;

	protected Date songyiStartDate;

	private Calendar startCalendar;

	Button okButton;
	
	/**
	 * Slot length in hours, and also the step between slots in createDay's third branch; it must
	 * be above zero, since createDay divides by it.
	 */
	private int hours_later;
	/**
	 * Number of days listed, one DaysEntity each.
	 */
	private int preset_day;
	
	/**
	 * Lead time in minutes; createDay keeps only whole hours, so 90 becomes 1.
	 */
	private long preset_minute;

	public interface OnOkClickListener {
		public void onOkClickListener(DateBody body);
	}

	public ThreeServiceDateDialog(Context context, int theme, OnOkClickListener listener, int begin_time, int end_time, int hours_later, int preset_day, long preset_minute) {
		super(context, theme);
		
		this.okListener = listener;
		this.workbegin = begin_time;
		this.workend = end_time;
		this.hours_later = hours_later;
		this.preset_day = preset_day;
		this.preset_minute = preset_minute;
		
		Calendar currentCalendar = Calendar.getInstance(Locale.CHINA);
		
		// Uses the clock at construction time to build every day and slot.
		entity = new DaysEntities(currentCalendar, workbegin, workend, hours_later, preset_day, preset_minute);
		
	}

	public ThreeServiceDateDialog(Context context) {
		// Defaults: working hours 9 to 21, 2-hour slots, 5 days and a 120-minute lead.
		this(context, 0, null, 9, 21, 2, 5, 60 * 2);
	}

	public Calendar getStartCalendar() {
		return startCalendar;
	}

	public void setStartCalendar(Calendar startCalendar) {
		this.startCalendar = startCalendar;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.new_date_dialog, null);

		setContentView(view);

		this.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
		this.getWindow().setGravity(Gravity.BOTTOM);
		this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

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
				// The hour index comes from the hour wheel that updateHour loaded for the selected
				// day.
				if (null != okListener) {
					final int dayId = dayView.getCurrentItem();
					final int hourId = hourView.getCurrentItem();

					DaysEntity ent = entity.dates.get(dayId);

					Date time = ent.time;

					MyHours hour = ent.hours.get(hourId);

					DateBody dbBody = new DateBody(time, hour.hour, hour.starthour, presetdelayhour);
					Logger.i(TAG , "ent.type =" + ent.type);
					// createDay leaves type at 1, so days built here take the second branch, where
					// an IndexOutOfBoundsException thrown by the listener is dropped.
					if (ent.type == 0) {
						Logger.i(TAG, ent.dayName);
						okListener.onOkClickListener(dbBody);
					} else {
						try {
							okListener.onOkClickListener(dbBody);
						} catch (IndexOutOfBoundsException e) {}
					}
				}
			}
		});

		dayView = (WheelView) view.findViewById(R.id.day);
		hourView = (WheelView) view.findViewById(R.id.hour);
		// Shows five day rows at once.
		dayView.setVisibleItems(5);
		daysAdapter = new DaysAdapter(getContext(), entity.dates);
		dayView.setViewAdapter(daysAdapter);
		// Ignored while scrolling; onScrollingFinished repeats this update once the wheel stops.
		dayView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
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

		// 先切到第二项再切回，以触发时段列表的刷新
		dayView.setCurrentItem(1);
		dayView.setCurrentItem(0);
	}

	/**
	 * Reloads the hour labels and keeps the hour position if it is still in range, else clamps it
	 * to the last slot, or to 0 for an empty day.
	 */
	protected void updateHour(WheelView hourView, DaysEntity daysEntity, int currentItem) {
		ArrayList<MyHours> hour = daysEntity.hours;
		int len = hour.size();
		String[] item = new String[len];
		for (int i = 0; i < len; i++) {
			item[i] = hour.get(i).hour;
		}

		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(getContext(), item);
		hourView.setViewAdapter(adapter);

		int currentHour = hourView.getCurrentItem();
		len--;
		if (len < currentHour) {
			if (len < 0) {
				len = 0;
			}
			hourView.setCurrentItem( len );
		} else {
			hourView.setCurrentItem(currentHour);
		}
	}

	private DaysAdapter daysAdapter;

	private class DaysAdapter extends AbstractWheelTextAdapter {

		ArrayList<DaysEntity> cdates;

		protected DaysAdapter(Context context, ArrayList<DaysEntity> dates) {
			super(context, R.layout.country_layout, 0);
			this.cdates = dates;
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
			// Labels each row with dayName, because createDay sets no dayDisplayValue.
			return cdates.get(index).dayName;
		}
	}

	public class DaysEntities {
		public ArrayList<DaysEntity> dates = new ArrayList<DaysEntity>();
		public String currentDay;
		public String currentHour;
		public String currentMinu;
		public int currentDayIndex;
		public int currentHourIndex;
		public DaysEntity currentEntity;
		
		public DaysEntities(Calendar currentCalendar, int begin_time, int end_time, int hours_later, int preset_day, long preset_minute) {
			createDay(currentCalendar, begin_time, end_time, hours_later, preset_day, preset_minute);
		}

		/**
		 * Fills preset_day days in one of three ways by comparing tmpStartWork, the current hour
		 * plus the lead, with the working hours; only the third branch trims day 0 to start after
		 * now.
		 */
		private void createDay(Calendar currentCalendar, int workbegin, int workend, int hours_later, int preset_day, long preset_minute) {
			dates.clear();
			int currenthour = currentCalendar.get(Calendar.HOUR_OF_DAY);
			int currentminute = currentCalendar.get(Calendar.MINUTE);
			int hourSlots = (workend - workbegin) / hours_later;
			int delayhour = (int) ( preset_minute / 60L); // 预设的提前小时数
			int tmpStartWork = delayhour + currenthour;
			int startPlusTwo = tmpStartWork + 2 ;
			
			// With the defaults at 20:00: 20 + 2 = 22, and 22 + 2 is past 21, so today has no room
			// and the list starts on a later day.
			if (tmpStartWork + hours_later > workend || (tmpStartWork + hours_later == workend && currentminute > 0) ){
				// 提前后已放不下一个完整时段：从提前后的时间算起，每天都给出全部时段
				Calendar beginCal = (Calendar) currentCalendar.clone();
				// Day 0 takes the date of now plus the lead, moved to the next day when that date
				// is still today, since no full slot is left today.
				beginCal.add(Calendar.HOUR_OF_DAY, delayhour);
				if (beginCal.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR)
						&& beginCal.get(Calendar.DAY_OF_YEAR) == currentCalendar.get(Calendar.DAY_OF_YEAR)) {
					beginCal.add(Calendar.DAY_OF_YEAR, 1);
				}
				for (int dayIndex = 0; dayIndex < preset_day; dayIndex ++) {
					DaysEntity object = new DaysEntity();
					object.index = dayIndex;
					Calendar newCalendar = (Calendar) beginCal.clone();
					newCalendar.add(Calendar.DAY_OF_YEAR, dayIndex);
					
					//开始日期
					object.dayName = formatYMD.format(newCalendar.getTime()).toString();
					//开始时间
					object.time = newCalendar.getTime();

					ArrayList<MyHours> hours = object.hours;
					// Here slots step by one hour and can overlap: with 9 to 21 and 2-hour slots,
					// j runs from 9 to 19, giving 11 slots from 09点-11点 to 19点-21点, and any j
					// whose slot would end after workend is skipped.
					for (int j = workbegin; j < workend; j++) {
						MyHours h = new MyHours();
						int end = j + hours_later;
						if(end <= workend){
							h.starthour =  j;
							h.hour = String.format("%02d点-%02d点", j, end);
							hours.add(h);
						}
						
					}
					dates.add(object);
				}
			
			} else if (tmpStartWork < workbegin || (tmpStartWork == workbegin && currentminute == 0)){
				// 提前后仍未到上班时间：每天都给出全部时段
				Calendar beginCal = (Calendar) currentCalendar.clone();
				for (int dayIndex = 0; dayIndex < preset_day; dayIndex++) {
					DaysEntity object = new DaysEntity();
					object.index = dayIndex;
					Calendar newCalendar = (Calendar) beginCal.clone();
					newCalendar.add(Calendar.DAY_OF_YEAR, dayIndex);
					
					//开始日期
					object.dayName = formatYMD.format(newCalendar.getTime())
							.toString();
					//开始时间
					object.time = newCalendar.getTime();

					ArrayList<MyHours> hours = object.hours;
					for (int j = workbegin; j < workend; j++) {
						MyHours h = new MyHours();
						int end = j + hours_later;
						if(end <= workend){
							h.starthour =  j;
							h.hour = String.format("%02d点-%02d点", j, end);
							hours.add(h);
						}
					}
					dates.add(object);
				}
			
			} else {
				// 上班时间内：当天从当前时间加提前小时数开始，其余天从上班时间开始
				for (int dayIndex = 0; dayIndex < preset_day; dayIndex++) {
					DaysEntity object = new DaysEntity();
					object.index = dayIndex;
					Calendar newCalendar = (Calendar) currentCalendar.clone();
					newCalendar.add(Calendar.DAY_OF_YEAR, dayIndex);
					object.dayName = formatYMD.format(newCalendar.getTime())
							.toString();
					object.time = newCalendar.getTime();

					ArrayList<MyHours> hours = object.hours;
					int begin = workbegin;
					// With the defaults at 14:30: day 0 begins at 14 + 1 + 2 = 17 because the
					// partial hour is skipped, giving 17点-19点 and 19点-21点; later days begin at 9
					// and step by 2 for six slots.
					if (dayIndex == 0) {
						if (currentminute == 0) {
							begin = currenthour + delayhour;
						} else {
							begin = currenthour + 1 + delayhour;
						}
					}
					for (int j = begin; j < workend; j+= hours_later) {
						MyHours h = new MyHours();
						int end = j + hours_later;
						// A slot that would pass workend is clipped to end at workend, with
						// starthour set to j - 1: for hours 9 to 20 with 2-hour slots, j = 19
						// gives end 21 > 20, so the label becomes 18点-20点.
						if(end > workend){
							h.starthour = end - hours_later -1;; 
							end =  workend ;
							h.hour = String.format("%02d点-%02d点", h.starthour, end);
							hours.add(h);
									
						}else{
							h.starthour =  j;
							h.hour = String.format("%02d点-%02d点", j, end);
							hours.add(h);
						}
					}
					dates.add(object);
				}
			}
		}
	}

	/**
	 * hour labels the wheel, and starthour is the slot's start hour that OK passes to DateBody.
	 */
	public static class MyHours {
		public String hour;
		public int starthour;
	}

	/**
	 * createDay sets only dayName, time, index and hours; the other string fields stay null, and
	 * type stays 1.
	 */
	public static class DaysEntity {
		public String dayName;
		public String dayDisplayValue;
		public String dayValue;
		public String dayRealValue;
		public Date time;

		public int index = 0;
		public ArrayList<MyHours> hours = new ArrayList<MyHours>();
		public int type = 1;

		@Override
		public String toString() {
			return "dayName =" + dayName + ", dayValue = " + dayValue;
		}
	}

}

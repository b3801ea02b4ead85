/*
 * Shows a bottom-anchored picker with two wheels over a caller-supplied list of days, where each
 * day carries its own hour slots. The day wheel reads the dialog's own copy of that list. Whenever
 * the selected day settles, updateHour rebuilds the hour wheel from that day's slots and the day
 * is recorded in the shared DaysEntities state. Change events are ignored while scrollingDay is
 * set and are handled once when the scroll ends. The OK tap reads both wheel positions and reports
 * the chosen day's and hour's values to the listener.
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

import com.landeno.customclient.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SongyiDateDialogEx extends Dialog {

	private static final String TAG = "NewDateDialog";

	private boolean scrollingDay = false;
	private boolean scrollingHour = false;

	WheelView dayView;
	WheelView hourView;

	/**
	 * Receives the selection; this class only calls the four-string method, and a null listener
	 * makes OK do nothing.
	 */
	OnOkClickListener okListener;
	DaysEntities entity;

	protected Date songyiStartDate;

	private Calendar startCalendar;

	Button okButton;

	public interface OnOkClickListener {
		public void onOkClickListener(String dayValue, String dayDisplayValue, String hourValue, String hour);
		public void onOkClickListener(DateBody body);
	}

	/**
	 * Copies the list's elements into the dialog's own list, so later adds or removes on the
	 * caller's list do not change the wheels; the list must not be null, since addAll throws on
	 * null.
	 */
	public SongyiDateDialogEx(Context context, int theme, 
			OnOkClickListener listener,
			ArrayList<DaysEntity> list) {
		super(context, theme);

		okListener = listener;
		entity = new DaysEntities();
		entity.dates.clear();

		entity.dates.addAll(list);
	}
	
	public SongyiDateDialogEx(Context context) {
		this(context, 0, null, new ArrayList<DaysEntity>(0));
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
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.new_date_dialog, null);  
		
		setContentView(view);  
		
		// Anchors the dialog to the screen bottom at full width and content height.
		this.getWindow().setWindowAnimations(R.style.dialogWindowAnim);  
		this.getWindow().setGravity(Gravity.BOTTOM); 
		this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		Button button_cancel = (Button) view.findViewById(R.id.button_cancel);
		button_cancel.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				try {
					dismiss();
				} catch (RuntimeException e) { }
			}
		});
		okButton = (Button) view.findViewById(R.id.button_ok);
		okButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// This needs a non-empty day list, or the day get call below throws. A selected day
				// with no hour entry makes the tap do nothing.
				if ( null != okListener ) {
					final int dayId = dayView.getCurrentItem();
					final int hourId = hourView.getCurrentItem();

					DaysEntity ent = entity.dates.get(dayId);
					if ( ent.hours.isEmpty() ) {
						return;
					}
					
					MyHours hour = ent.hours.get(hourId);  
					
					okListener.onOkClickListener(ent.dayValue, ent.dayDisplayValue, hour.hourvalue, hour.hour);
				}
			}
		});

		dayView = (WheelView) view.findViewById(R.id.day);
		hourView = (WheelView) view.findViewById(R.id.hour);
		dayView.setVisibleItems(1);
		// The adapter holds the same list object as entity.dates and labels each row with
		// dayDisplayValue.
		this.daysAdapter = new DaysAdapter(getContext(), entity.dates);
		dayView.setViewAdapter(daysAdapter);
		// Skipped during a scroll; onScrollingFinished below does the same update once the wheel
		// stops.
		dayView.addChangingListener(new OnWheelChangedListener(){
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if ( !scrollingDay ) {
					try {
						DaysEntity day = entity.dates.get(newValue);
						updateHour(hourView, day, newValue);

						entity.currentDayIndex = newValue;
						entity.currentDay= day.dayName;
						entity.currentEntity= day;
					} catch(Throwable e) { }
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

					entity.currentDayIndex= newValue;
					entity.currentDay= day.dayName;
					entity.currentEntity= day;
				} catch(Throwable e) { }
			}
		});

		// 先切到第二项再切回，以触发时段列表的刷新
		dayView.setCurrentItem(1,true);
		dayView.setCurrentItem(0,true);
		// Calls the change listener for day 0 directly, which loads day 0's hours through
		// updateHour and records day 0 in entity.
		dayView.notifyChangingListeners(1,0);

		// Starts the hour selection at the loaded day's first slot.
		hourView.setCurrentItem(0);
	}

	/**
	 * Replaces the hour adapter with the day's labels and keeps the hour position if it still
	 * fits, else moves to the last slot: position 4 on a day with 3 slots becomes 2, and an empty
	 * day gives 0.
	 */
	protected void updateHour(WheelView hourView, DaysEntity daysEntity,
			int currentItem) {
		ArrayList<MyHours> hour = daysEntity.hours;
		int len = hour.size();
		String[] item = new String[len];
		for(int i = 0; i < len; i++) {
			item[i] = hour.get(i).hour;
		}

		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(getContext(), item);
		hourView.setViewAdapter(adapter);

		int currentHour = hourView.getCurrentItem();
		len --;
		if ( len < currentHour ) {
			if (len < 0) {
				len =0;
			}
			hourView.setCurrentItem(len);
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
			return cdates.get(index).dayDisplayValue;
		}
	}

	/**
	 * Shared state: the day list plus the index, name and entry of the day the wheel last settled
	 * on.
	 */
	public class DaysEntities {
		public ArrayList<DaysEntity> dates = new ArrayList<DaysEntity>();
		public String currentDay;
		public String currentHour;
		public String currentMinu;
		public int currentDayIndex;
		public int currentHourIndex;
		public DaysEntity currentEntity;
	}
	

	/**
	 * One hour slot: hour labels the wheel, and hourvalue is what OK passes on.
	 */
	public static class MyHours {
		public String hour;
		
		public String hourvalue;
	}

	/**
	 * One day: dayDisplayValue labels the wheel, dayValue goes to the listener, and hours fill the
	 * hour wheel when this day is chosen.
	 */
	public static class DaysEntity {
		public String dayName;
		public String dayDisplayValue;
		public String dayValue;
		public String dayRealValue;
		public Date time;
		public  int index=0;
		public ArrayList<MyHours> hours = new ArrayList<MyHours>();
		public int type = 1;

		@Override
		public String toString(){
			return "dayName =" + dayName + ", dayValue = " + dayValue;
		}
	}

}

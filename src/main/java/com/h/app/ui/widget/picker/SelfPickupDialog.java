/*
 * Shows a bottom-anchored dialog with two linked wheels: the first lists the cities of a list of
 * pickup addresses, the second lists the areas of the chosen city. Turning the city wheel rebuilds
 * the area wheel through updateHour. A scrolling flag holds off that rebuild until a drag settles.
 * Pressing OK reads both wheel positions, looks up the city and area, and passes their names to
 * the listener. Cancel only dismisses the dialog.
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

import com.h.app.ui.widget.picker.SelfPickupAddress.Area;
import com.landeno.customclient.R;
import com.landeno.customclient.YxhdCustomApp;

import java.util.ArrayList;

public class SelfPickupDialog extends Dialog {
	private static final String TAG = "SelfPickupDialog.class";
	private OnOkClickListener okListener;
	/**
	 * True while the user drags the city wheel; change events are ignored then, and
	 * onScrollingFinished does the update once.
	 */
	private boolean scrollingCity = false;
	private boolean scrollingDistrict = false;

	// 当前省市区
	private String curCity;
	private String curArea;

	private WheelView cityView;
	private WheelView districtView;
	/**
	 * Index into spalist of the last chosen city, written by both city listeners.
	 */
	private int currentCityIndex = 0;

	private ArrayList<SelfPickupAddress> spalist = new ArrayList<SelfPickupAddress>(
			12);

	private Button okButton;

	public interface OnOkClickListener {
		/**
		 * city: 当前选择的城市, area: 当前选择的区
		 */
		public void onOkClickListener(String city, String area);
	}

	public SelfPickupDialog(final Context context, final int theme,
			final ArrayList<SelfPickupAddress> spalist,
			final OnOkClickListener listener) {
		super(context, theme);
		this.okListener = listener;
		// The given list replaces the default one; CityAdapter reads this field on every call, so
		// a later reassignment is seen by the city wheel.
		this.spalist = spalist;
	}

	public SelfPickupDialog(Context context) {
		// Theme 0 and a null listener, so the OK button does nothing; with the empty list,
		// onCreate falls back to the application's stored addresses.
		this(context, 0, new ArrayList<SelfPickupAddress>(12), null);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		final LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_self_pickup_address, null);
		setContentView(view);

		Window win = getWindow();
		win.setWindowAnimations(R.style.dialogWindowAnim); // 添加动画
		win.setGravity(Gravity.BOTTOM);
		// Full width and content height at the screen bottom, so the dialog opens as a bottom
		// sheet.
		win.setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		// cancel click
		Button button_cancel = (Button) view.findViewById(R.id.button_cancel);
		button_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				try {
					dismiss();
				} catch (RuntimeException e) {
					// ignore exceptions
				}
			}
		});

		this.okButton = (Button) view.findViewById(R.id.button_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Guarded so spalist.get does not run on an empty list; the dialog is not
				// dismissed here.
				if (okListener != null && !spalist.isEmpty()) {
					int dayId = cityView.getCurrentItem();
					int hourId = districtView.getCurrentItem();
					// The city wheel position indexes spalist and the area wheel position indexes
					// that city's areas, e.g. positions 1 and 2 give the third area of the second
					// city.
					SelfPickupAddress ad = spalist.get(dayId);
					Area a = ad.areas.get(hourId);
					okListener.onOkClickListener(ad.city, a.aresName);
				}
			}
		});

		// wheel view
		cityView = (WheelView) view.findViewById(R.id.city);
		districtView = (WheelView) view.findViewById(R.id.district);

		cityView.setVisibleItems(5);
		cityView.setViewAdapter(new CityAdapter(getContext()));
		cityView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(final WheelView wheel, final int oldValue,
					final int newValue) {
				// Changes fired during a drag are skipped; exceptions such as an out-of-range
				// index are swallowed.
				if (!scrollingCity) {
					try {
						SelfPickupAddress city = spalist.get(newValue);
						currentCityIndex = newValue;
						curCity = city.city;
						updateHour(districtView, city, newValue);
					} catch (Throwable e) {

					}
				}

			}
		});
		cityView.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(final WheelView wheel) {
				scrollingCity = true;
			}

			@Override
			public void onScrollingFinished(final WheelView wheel) {
				scrollingCity = false;
				try {
					// Reads the settled position, because change events during the drag were
					// ignored.
					int newValue = cityView.getCurrentItem();
					currentCityIndex = newValue;
					SelfPickupAddress day = spalist.get(currentCityIndex);
					updateHour(districtView, day, newValue);
				} catch (Throwable e) {

				}
			}
		});

		districtView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(final WheelView wheel, final int oldValue,
					final int newValue) {
				if (!scrollingDistrict) {
				}
			}
		});

		districtView.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(final WheelView wheel) {
				scrollingDistrict = true;
			}

			@Override
			public void onScrollingFinished(final WheelView wheel) {
				scrollingDistrict = false;
			}
		});

		// select the first city, falling back to the app's pickup addresses
		cityView.setCurrentItem(0);
		if(spalist.size() > 0) {
			SelfPickupAddress city = spalist.get(0);
			updateHour(districtView, city, 0);
		} else {
			// With no list given, the application's stored pickup addresses are used; CityAdapter
			// reads the field, so it shows these without a new adapter.
			spalist = YxhdCustomApp.getApp().getSelfPickupAddresses().getPkAddresses();
			if(spalist.size() > 0) {
				SelfPickupAddress city = spalist.get(0);
				updateHour(districtView, city, 0);
			} 
		}
	}

	/**
	 * Installs a new area adapter for the city and keeps the area wheel's position, clamped to the
	 * last area: at position 3 with only 2 areas, areaSize is 1 and the wheel moves to 1.
	 */
	protected void updateHour(WheelView disView, final SelfPickupAddress city,
			final int newValue) {
		final ArrayList<Area> areas = city.areas;
		AreaAdapter adapter = new AreaAdapter(getContext(), areas);

		districtView.setViewAdapter(adapter);
		int curArea = districtView.getCurrentItem();
		int areaSize = areas.size() - 1;
		if (areaSize < curArea) {
			districtView.setCurrentItem(areaSize);
		} else {
			districtView.setCurrentItem(curArea);
		}
	}

	
	/**
	 * Feeds the area wheel the area names of one city, using the same row layout as the city
	 * wheel.
	 */
	private	class AreaAdapter extends AbstractWheelTextAdapter {
		private ArrayList<Area> areas;

		protected AreaAdapter(final Context context,
				final ArrayList<Area> areas) {
			super(context, R.layout.country_layout, 0);
			this.setItemTextResource(R.id.country_name);
			this.areas = areas;
		}

		@Override
		public View getItem(final int index, final View cachedView,
				final ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			return areas.size();
		}

		@Override
		protected CharSequence getItemText(final int index) {
			return areas.get(index).aresName;
		}
	}

	/**
	 * Feeds the city wheel from the spalist field rather than from a copy, so its count and names
	 * follow whatever list the field holds.
	 */
	private class CityAdapter extends AbstractWheelTextAdapter {
		protected CityAdapter(final Context context) {
			super(context, R.layout.country_layout, 0);
			this.setItemTextResource(R.id.country_name);
		}

		@Override
		public View getItem(final int index, final View cachedView,
				final ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			return spalist.size();
		}

		@Override
		protected CharSequence getItemText(final int index) {
			return spalist.get(index).city;
		}
	}
}

/*
 * A full-width dialog for picking a time slot from a JSON array of groups. Each group becomes a
 * tab button in a horizontal scroller and, at the same index, a TimeFragment page in a ViewPager.
 * Each page shows a grid of buttons from the group's "time" array; enabled buttons pass their time
 * object to the TimeCallBack and dismiss the dialog. Tabs and pages stay in step both ways, and
 * both paths scroll the strip so the checked tab sits one tab width from its left edge. Grid
 * buttons reach the dialog through the static intance, which onCreateView sets.
 */
package com.h.app.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.landeno.customclient.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceTimeView extends DialogFragment{

	private View mContentView;

	private Context mContext;

	private JSONArray dataListArray;

	private List<Fragment> totalList = new ArrayList<Fragment>();

	private FragmentManager fm;

	private RadioGroup radioGroup_tabs;

	private RadioButton[] arrRadioButton;

	private ViewPager viewPager_main;

	// 显示充满屏幕宽度的窗体
	@Override
	public void onStart() {
		// Widens the dialog window to the screen width while keeping the height from the window's
		// current attributes.
		super.onStart();
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		getDialog().getWindow().setLayout(dm.widthPixels, getDialog().getWindow().getAttributes().height);
	}

	/**
	 * Set to the latest instance in onCreateView; the TimeAdapter click handlers use it to reach
	 * mCallBack and to dismiss the dialog.
	 */
	public static ServiceTimeView intance;

	public ServiceTimeView() {
	}

	/**
	 * The data is also kept in the arguments, so the no-argument constructor that the framework
	 * calls when it recreates the activity can show it again.
	 */
	public ServiceTimeView(Context context, FragmentManager fragmentManager,
			JSONArray data) {
		mContext = context;
		fm = fragmentManager;
		dataListArray = data;
		Bundle args = new Bundle();
		args.putString("data", String.valueOf(data));
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_pop_time, container);
		mContentView = view;
		intance = this;
		// Null only when the framework rebuilt this fragment through the empty constructor; the
		// array is then parsed back from the "data" argument, and the activity serves as context.
		if (dataListArray == null) {
			mContext = getActivity();
			try {
				dataListArray = new JSONArray(getArguments().getString("data"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		initTabs();
		intiViewPager();
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
		return view;
	}

	/**
	 * Adds one RadioButton per JSON element, titled by its "title", with the same selector used as
	 * both the button drawable and the background.
	 */
	private void initTabs() {
		radioGroup_tabs = (RadioGroup) mContentView
				.findViewById(R.id.radioGroup_tabs);
		arrRadioButton = new RadioButton[dataListArray.length()];
		for (int i = 0; i < dataListArray.length(); i++) {

			JSONObject object = dataListArray.optJSONObject(i);

			RadioButton radioButton = new RadioButton(mContext);
			radioButton.setText(object.optString("title"));

			radioButton.setGravity(Gravity.CENTER);
			radioButton.setButtonDrawable(R.drawable.page_tab_selector);
			radioButton
					.setBackgroundResource(R.drawable.page_tab_selector);
			// Tabs share the screen width equally, but no more than three share it: 1080 px with 2
			// tabs gives 540 each, and with 5 tabs gives 360 each, with the rest reached by
			// scrolling. The division sits inside the loop, so an empty array never divides by
			// zero. titleW also sets the scroll offset.
			int screenWidth = mContentView.getResources().getDisplayMetrics().widthPixels;
			int eachWidth = screenWidth/dataListArray.length();
			if(dataListArray.length() > 3){
				eachWidth = screenWidth/3;
			}
			titleW = eachWidth;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(eachWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			radioButton.setLayoutParams(params);
			radioGroup_tabs.addView(radioButton);
			arrRadioButton[i] = radioButton;
		}

		// The first tab is checked before the listener is attached, so this does not run the
		// listener while scrollview and viewPager_main are still unset.
		if (arrRadioButton.length > 0) {
			arrRadioButton[0].setChecked(true);
		}
		
		radioGroup_tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The buttons get no ids here; RadioGroup gives each added child an id, and this
				// loop maps the checked id back to its index, which is also the page index.
				for (int i = 0; i < radioGroup_tabs.getChildCount(); i++) {
					if (arrRadioButton[i].getId() == checkedId) {
						viewPager_main.setCurrentItem(i);
					}
				}
				int scrollX = scrollview.getScrollX();
				RadioButton rb = (RadioButton) mContentView.findViewById(checkedId);
				int left = rb.getLeft();
				// Scrolls so the checked tab starts one tab width in from the strip's visible left
				// edge: left 1080, scrollX 360 and titleW 360 give leftScreen 720 and a scroll of
				// 360, leaving the tab at 360 on screen.
				int leftScreen = left - scrollX;
				scrollview.smoothScrollBy(leftScreen - titleW, 0);
			}
		});
		
		scrollview = (HorizontalScrollView) mContentView.findViewById(R.id.scrollview);
		}

	private void intiViewPager() {
		viewPager_main = (ViewPager) mContentView
				.findViewById(R.id.viewPager_main);
		// One page per tab, built from the element at the same index, so tab i and page i refer to
		// the same group.
		for(int i = 0; i < radioGroup_tabs.getChildCount() ; i++){
			TimeFragment timeFragment = new TimeFragment(mContext,dataListArray.optJSONObject(i));
			totalList.add(timeFragment);
		}
		// Uses the child fragment manager because the pages live inside this dialog fragment.
		viewPager_main.setAdapter(new MyPagerAdapter(getChildFragmentManager(),
				totalList));
		viewPager_main
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {

						// Checking the tab runs the group listener, which sets the pager to the
						// page it already shows and scrolls the strip.
						arrRadioButton[position].setChecked(true);
						
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
						// Reapplies the group listener's scroll offset to whichever tab is
						// checked, on every scroll callback.
						int scrollX = scrollview.getScrollX();
						for (int i = 0; i < arrRadioButton.length; i++) {
							if (arrRadioButton[i].isChecked()) {
								RadioButton rb =arrRadioButton[i];
								int left = rb.getLeft();
								int leftScreen = left - scrollX;
								scrollview.smoothScrollBy(leftScreen - titleW, 0);
								break;
							}
						}
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}
				});
	}

	class MyPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> list = null;

		public MyPagerAdapter(FragmentManager fm, List<Fragment> list) {
			super(fm);
			this.list = list;
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}

	}

	public int titleW;

	private TimeCallBack mCallBack;

	private HorizontalScrollView scrollview;

	/**
	 * Receives the time object of the enabled grid button the user clicked; the dialog dismisses
	 * itself right after the call.
	 */
	public interface TimeCallBack {
		public void onTimeClick(JSONObject timeObject);
	}

	public void setTimeClick(TimeCallBack mCallBack) {
		this.mCallBack = mCallBack;
	}

	/**
	 * One page, showing a grid of buttons for one group's "time" array. Like the dialog, it keeps
	 * its JSON in the arguments so that the empty constructor can rebuild it.
	 */
	public static class TimeFragment extends Fragment {

		private List<Map<String, Object>> totalList = new ArrayList<Map<String, Object>>();

		private JSONObject mData;

		private Context mContext;

		public TimeFragment() {
		}

		public TimeFragment(Context context,JSONObject data) {
			this.mContext = context;
			this.mData = data;
			Bundle args = new Bundle();
			args.putString("data", String.valueOf(data));
			setArguments(args);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_time_grid, container,
					false);
			// A missing or non-array "time" value throws into the catch below, which leaves the
			// grid without an adapter.
			try {
				if (mData == null) {
					mContext = getActivity();
					mData = new JSONObject(getArguments().getString("data"));
				}
				GridView gridView = (GridView) view
						.findViewById(R.id.id_gridView);
				gridView.setAdapter(new TimeAdapter(mContext, mData.getJSONArray("time")));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}

		private class TimeAdapter extends BaseAdapter {

			private Context mContext;
			
			JSONArray dataArray;

			public TimeAdapter(Context context,JSONArray array) {
				mContext = context;
				this.dataArray = array;

			}

			@Override
			public int getCount() {
				return dataArray.length();

			}

			@Override
			public Object getItem(int position) {
				// An element that cannot be read is replaced by an empty JSONObject, so getView
				// reads empty strings and shows a blank, disabled button.
				Object object =null;
				try {
					object = dataArray.get(position);
				} catch (JSONException e) {
					e.printStackTrace();
					object = new JSONObject();
				}

				return object;

			}

			@Override
			public long getItemId(int position) {

				return position;

			}

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				JSONObject object = (JSONObject) getItem(position);
				ViewHolder holder;

				// Reuses the holder tagged on a recycled view, so each cell looks up its button
				// only once.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater
							.from(TimeFragment.this
									.getActivity()).inflate(
									R.layout.item_grid_time, null);
					holder.timeBtn = (Button) convertView
							.findViewById(R.id.time);
					convertView.setTag(holder);
					
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				try {
					holder.timeBtn.setText(object.optString("title"));
					
					final int index = position;
					// Only the string "1" (case ignored) enables a slot; anything else, including
					// a missing key, which optString turns into an empty string, greys it out.
					if(object.optString("enable").equalsIgnoreCase("1")){

						holder.timeBtn.setTextColor(Color.WHITE);
						holder.timeBtn.setEnabled(true);
						holder.timeBtn.setBackgroundResource(R.drawable.common_btn_geeen_selector);
						holder.timeBtn.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {
										
										// With no callback set, the click does nothing and the
										// dialog stays open. index is the adapter position, which
										// matches the element's position in mData's "time" array,
										// the same array this adapter shows.
										if(intance.mCallBack!=null){
											JSONArray time = mData.optJSONArray("time");
											intance.mCallBack.onTimeClick(time.optJSONObject(index));
											intance.dismiss();
										}
									}
								});
						
					}else{
						holder.timeBtn.setTextColor(Color.GRAY);
						holder.timeBtn.setEnabled(false);
						holder.timeBtn.setBackgroundResource(R.drawable.common_btn_gray_selector);
					}
					String notice =object.optString("notice");
					// A non-blank "notice" adds a one-line badge to the button; on O_MR1 and later
					// the badge text auto-sizes from 8 to 12 in steps of 2.
					if(notice!=null&&notice.trim().length()>0){
						BadgeView badgeView = new BadgeView(mContext);
						badgeView.setTargetView(holder.timeBtn);
						badgeView.setText(notice);
						if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O_MR1) {
							badgeView.setAutoSizeTextTypeUniformWithConfiguration(8,12,2,2);
						}
						badgeView.setMaxLines(1);

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
					
				return convertView;

			}

			public class ViewHolder {
				// GridView中显示的时间按钮
				public Button timeBtn;

			}

		}

	}
}

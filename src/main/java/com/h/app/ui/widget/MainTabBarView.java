/*
 * A bottom tab bar that inflates six clickable tab containers, tags them with the integers 0 to 5,
 * and tracks which one is highlighted. A click goes through onClick, which asks the registered
 * OnTabListener for permission before calling selectTab. selectTab is also public, so callers can
 * switch tabs directly. Highlighting toggles a tab's activated state, or sets a background
 * resource on old API levels, and swaps its icon and label color. mPreviousTabId is the shared
 * state that lets the old tab be reset before the new one is lit. A separate badge image on tab 3
 * is toggled through setBadgeEnabled.
 */
package com.h.app.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landeno.customclient.R;

public class MainTabBarView extends LinearLayout implements View.OnClickListener {
	private OnTabListener mListener = null;
	
	/**
	 * Id of the currently highlighted tab. -1 means none yet, and none of the six tabs is tagged
	 * -1, so the first selectTab call finds no previous tab to reset.
	 */
	private int mPreviousTabId = -1;
	
	private RelativeLayout mJieyiTab;
	private RelativeLayout mSongyiTab;
	private RelativeLayout tab_orders;
	private RelativeLayout mMsgTab;
	private RelativeLayout mMoreTab;
	private RelativeLayout mFenjiansongyiTab;

	private ImageView mMsgBadge;

	public MainTabBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_main_tab_bar,this, true);

		mJieyiTab = (RelativeLayout) this.findViewById(R.id.tab_jieyi);
		mSongyiTab = (RelativeLayout) this.findViewById(R.id.tab_songyi);
		tab_orders = (RelativeLayout) this.findViewById(R.id.tab_orders);
		mMsgTab = (RelativeLayout) this.findViewById(R.id.tab_msg);
		mMoreTab = (RelativeLayout) this.findViewById(R.id.tab_more);
		mFenjiansongyiTab = (RelativeLayout) this.findViewById(R.id.tab_fenzuquyi);
		
		// The tags are boxed Integers that serve as tab ids: onClick reads them back with a cast
		// and selectTab looks tabs up with findViewWithTag, so each id must stay unique within
		// this view.
		mJieyiTab.setTag(0);
		mSongyiTab.setTag(1);
		tab_orders.setTag(2);
		mMsgTab.setTag(3);
		mMoreTab.setTag(4);
		mFenjiansongyiTab.setTag(5);
		mJieyiTab.setOnClickListener(this);
		mSongyiTab.setOnClickListener(this);
		tab_orders.setOnClickListener(this);
		mMsgTab.setOnClickListener(this);
		mMoreTab.setOnClickListener(this);
		mFenjiansongyiTab.setOnClickListener(this);

		mMsgBadge = (ImageView) this.findViewById(R.id.msg_badge);

		// Highlights tab 0 at construction; no listener can be registered yet, so no onSelectTab
		// callback fires for this initial selection.
		selectTab(0);
	}

	/**
	 * Looks up the replay badge on each call and passes the value straight to setVisibility, so
	 * callers should pass View.VISIBLE, View.INVISIBLE or View.GONE.
	 */
	public void setTab2BageVisibility(int visibi){
		View replay_badge = this.findViewById(R.id.replay_badge);
		replay_badge.setVisibility(visibi);
	}
	
	private void handleTabBarSwitching(int tabId) {
	}

	@Override
	public void onClick(View v) {
		// getTag returns the Integer set in the constructor; only the six tab containers have this
		// view as their click listener.
		int tabId = (Integer) v.getTag();

		// Select tab item only if the callback is defined and returns true.
		if (mListener != null && mListener.onBeginSelectTab(tabId)) {
			selectTab(tabId);
		}
	}

	/**
	 * This method can be called from external to switch to a tab.
	 */
	public void selectTab(int tabId) {
		// Re-selecting the current tab does nothing, not even the callback. Ids 0 to 4 update the
		// highlight and become the stored id. Any other id, such as tab 5, leaves the highlight
		// and mPreviousTabId unchanged but still reaches onSelectTab, so repeating selectTab(5)
		// notifies the listener every time.
		if (tabId != mPreviousTabId) {
			if (tabId >= 0 && tabId <= 4) {
				View mPreviousTab = this.findViewWithTag(mPreviousTabId);
				if (null != mPreviousTab) {
					// On API level 11 and below the activated state is not used; both the old and
					// the new tab just receive the same background resource.
					if (Build.VERSION.SDK_INT <= 11) {
						mPreviousTab.setBackgroundResource(R.drawable.h11);
					} else {
						mPreviousTab.setActivated(false);
					}
					// Must run before mPreviousTabId is overwritten, because setTabGray looks the
					// tab up by that field rather than by its argument.
					setTabGray(mPreviousTabId);
				}
				View mCurTab = this.findViewWithTag(tabId);
				if (null != mCurTab) {
					if (Build.VERSION.SDK_INT <= 11) {
						mCurTab.setBackgroundResource(R.drawable.h11);
					} else {
						mCurTab.setActivated(true);
					}
					// Example: going from tab 0 to tab 2 gives tab 0 icon m1 with a black label,
					// then gives tab 2 icon m2_h with the highlight text color, and finally stores
					// 2 as the previous id.
					setTabActive(tabId);
				}
				handleTabBarSwitching(tabId);
				mPreviousTabId = tabId;
			}
			if (null != mListener) {
				mListener.onSelectTab(tabId);
			}
		}
	}
	
	/**
	 * Each case finds its icon and label by id inside the tab container, so the layout must give
	 * every tab 0 to 4 those child views; ids outside 0 to 4 match no case and change nothing.
	 */
	private void setTabActive(int tabId) {
		View mPreviousTab = this.findViewWithTag(tabId);
		switch (tabId) {
		case 0:
			ImageView invites_icon = (ImageView) mPreviousTab
					.findViewById(R.id.invites_icon);
			invites_icon.setImageResource(R.drawable.m1_h);

			TextView invites_label = (TextView) mPreviousTab
					.findViewById(R.id.invites_label);
			invites_label.setTextColor(getResources().getColor(
					R.color.home_hight_text_color));
		
			break;
		case 1:
			ImageView updates_icon = (ImageView) mPreviousTab
					.findViewById(R.id.updates_icon);
			updates_icon.setImageResource(R.drawable.m2_h);
			TextView updates_label = (TextView) mPreviousTab
					.findViewById(R.id.updates_label);
			updates_label.setTextColor(getResources().getColor(
					R.color.home_hight_text_color));
			break;
		case 2:
			ImageView orders_icon = (ImageView) mPreviousTab
					.findViewById(R.id.orders_icon);
			orders_icon.setImageResource(R.drawable.m2_h);
			TextView orders_lable = (TextView) mPreviousTab
					.findViewById(R.id.orders_lable);
			orders_lable.setTextColor(getResources().getColor(
					R.color.home_hight_text_color));
			break;
		case 3:
			ImageView chats_icon = (ImageView) mPreviousTab
					.findViewById(R.id.chats_icon);
			chats_icon.setImageResource(R.drawable.m3_h);
			TextView chats_lable = (TextView) mPreviousTab
					.findViewById(R.id.chats_lable);
			chats_lable.setTextColor(getResources().getColor(
					R.color.home_hight_text_color));
			break;
		case 4:
			ImageView contacts_icon = (ImageView) mPreviousTab
					.findViewById(R.id.contacts_icon);
			contacts_icon.setImageResource(R.drawable.m4_h);
			TextView contacts_lable = (TextView) mPreviousTab
					.findViewById(R.id.contacts_lable);
			contacts_lable.setTextColor(getResources().getColor(
					R.color.home_hight_text_color));
			break;
		}
	}
	
	/**
	 * Counterpart of setTabActive, restoring the plain icon and a black label; the container is
	 * found through mPreviousTabId, so callers pass that same id.
	 */
	private void setTabGray(int tabId) {
		View mPreviousTab = this.findViewWithTag(mPreviousTabId);
		switch (tabId) {
		case 0:
			ImageView invites_icon = (ImageView) mPreviousTab
					.findViewById(R.id.invites_icon);
			invites_icon.setImageResource(R.drawable.m1);

			TextView invites_label = (TextView) mPreviousTab
					.findViewById(R.id.invites_label);
			invites_label.setTextColor(Color.BLACK);
			
			break;
		case 1:
			ImageView updates_icon = (ImageView) mPreviousTab
					.findViewById(R.id.updates_icon);
			updates_icon.setImageResource(R.drawable.m2);
			TextView updates_label = (TextView) mPreviousTab
					.findViewById(R.id.updates_label);
			updates_label.setTextColor(Color.BLACK);
			break;
		case 2:
			ImageView orders_icon = (ImageView) mPreviousTab
					.findViewById(R.id.orders_icon);
			orders_icon.setImageResource(R.drawable.m2);
			TextView orders_lable = (TextView) mPreviousTab
					.findViewById(R.id.orders_lable);
			orders_lable.setTextColor(Color.BLACK);
			break;
		case 3:
			ImageView chats_icon = (ImageView) mPreviousTab
					.findViewById(R.id.chats_icon);
			chats_icon.setImageResource(R.drawable.m3);
			TextView chats_lable = (TextView) mPreviousTab
					.findViewById(R.id.chats_lable);
			chats_lable.setTextColor(Color.BLACK);
			break;
		case 4:
			ImageView contacts_icon = (ImageView) mPreviousTab
					.findViewById(R.id.contacts_icon);
			contacts_icon.setImageResource(R.drawable.m4);
			TextView contacts_lable = (TextView) mPreviousTab
					.findViewById(R.id.contacts_lable);
			contacts_lable.setTextColor(Color.BLACK);
			break;
		}
	}

	/**
	 * Only tab 3 has a badge; other ids are ignored. INVISIBLE rather than GONE keeps the badge's
	 * layout space when hidden.
	 */
	public void setBadgeEnabled(int tabId, boolean enabled) {
		if (tabId == 3) {
			mMsgBadge.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * Until a listener is set, taps on tabs are ignored, since onClick needs onBeginSelectTab to
	 * return true.
	 */
	public void setOnTabClickListener(OnTabListener listener) {
		mListener = listener;
	}

	/**
	 * Listener for tab click event.
	 */
	public interface OnTabListener {
		/**
		 * Will be called before selecting a new tab.
		 * 
		 * @return If return false, it will interrupt selecting a tab.
		 */
		public boolean onBeginSelectTab(int selectedTab);

		/**
		 * Called after selectTab accepts a new id, including ids outside 0 to 4 that change no
		 * highlight; not called when the id equals the current tab.
		 */
		public void onSelectTab(int selectedTab);
	}
}

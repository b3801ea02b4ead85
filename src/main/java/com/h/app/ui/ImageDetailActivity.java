/*
 * Parses the "imgs" extra, a JSON array of objects with "img" and "info" fields, into Picture
 * objects and shows them in a ViewPager through ImagePagerAdapter. Every picture gets the same
 * urlType: 0 when the SysConfig.PIC_PREVIEW_TYPE extra equals "edit" and 1 otherwise. The pager
 * opens at the index in the EXTRA_IMAGE extra when that extra is present. The ImageLoader built in
 * onCreate lives as long as the activity and is handed out through getImageLoader.
 */
package com.h.app.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.h.app.base.BaseActivity;
import com.h.app.base.ImageLoader;
import com.h.app.base.SysConfig;
import com.h.app.util.UIUtils;
import com.landeno.customclient.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the pictures passed in the "imgs" extra in a pager of
 * {@link ImageDetailFragment} pages.
 */

public class ImageDetailActivity extends BaseActivity implements OnClickListener {

	private Button mBtnBack;
	private TextView mTvTitle;
	private Button mBtnDel;

	private static final String IMAGE_CACHE_DIR = "goodsImageBig";
	public static final String EXTRA_IMAGE = "extra_image";
	public static final String EXTRA_IMAGE_URLS = "extra_image_urls";
	public static final String IMAGE_TITLE_NAME = "title_name";
	public static final String EXTRA_IMAGE_ID = "imgids";
	public static final String CANDEL = "canDel";

	private ImagePagerAdapter mAdapter;
	private ImageLoader mImageFetcher;
	private ViewPager mPager;
	private ImageView delete;
	private String imgids;
	
	/**
	 * Filled once in onCreate, before the adapter is built; the adapter reads from this same list.
	 */
	private ArrayList<SendTucaoActivity.Picture> pictures = new ArrayList<SendTucaoActivity.Picture>(3);
	
	private static final String TAG = "ImageDetailActivity";

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.image_detail_pager);

		initTopbar(this);
		setTopbarTitle("图片");

		// R.drawable.defalut is the loader's default image; fade-in is turned on only where
		// UIUtils.hasHoneycombMR1 returns true.
		mImageFetcher = new ImageLoader(this, R.drawable.defalut)
				.setFadeInImage(UIUtils.hasHoneycombMR1());

		Intent intent = getIntent();
		String type = intent.getStringExtra(SysConfig.PIC_PREVIEW_TYPE);
		// 0: editable local image, 1: remote image for display
		int urltype;
		// Calling equalsIgnoreCase on the literal makes a missing extra (null) fall through to
		// urltype 1 instead of throwing.
		if("edit".equalsIgnoreCase(type)) 
			urltype = 0;
        else
        	urltype = 1;    
        		
		String imgs = intent.getStringExtra("imgs");
		// A missing or empty extra leaves pictures empty, giving a pager with no pages.
		if(!TextUtils.isEmpty(imgs))
			try {
				JSONArray jarray = new JSONArray(imgs);
				int len = jarray.length();
				for(int i=0;i < len ;i++) {
					// getJSONObject throws on a non-object element, which ends the loop with
					// earlier pictures kept; a missing "img" or "info" becomes an empty string
					// through optString.
					JSONObject json = jarray.getJSONObject(i);
					SendTucaoActivity.Picture pic = new SendTucaoActivity.Picture();
					pic.url = json.optString("img");
					pic.urlType = urltype;
					pic.info = json.optString("info");
					
					pictures.add(pic);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
		// Built after parsing because the adapter fixes its page count from the list size in its
		// constructor.
		mAdapter = new ImagePagerAdapter(getSupportFragmentManager(),pictures);

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		// Keeps up to three pages on each side of the current one alive instead of the default
		// one.
		mPager.setOffscreenPageLimit(3);
		
        // -1 marks an absent extra, leaving the pager on its first page.
        int extraCurrentItem = getIntent().getIntExtra(EXTRA_IMAGE, -1);
        if(extraCurrentItem != -1){
            mPager.setCurrentItem(extraCurrentItem);
        }

	}
	
	
	private String[] regular(String[] urls) {
		ArrayList<String> tmp = new ArrayList<String>(4);
		for(String url:urls) {
			if(!TextUtils.isEmpty(url))
				tmp.add(url);
		}
		return tmp.toArray(new String[tmp.size()]);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * The top bar's left view calls finisDelay rather than finish; other ids are ignored.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_left:
			finisDelay();
			break;
		default:
			break;
		}
	}

	public ImageLoader getImageLoader() {
		return mImageFetcher;
	}

	/**
	 * The main adapter that backs the ViewPager. A subclass of
	 * FragmentStatePagerAdapter as there could be a large number of items in the
	 * ViewPager and we don't want to retain them all in memory at once but
	 * create/destroy them on the fly.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Captured once, so pictures added to the list after construction never change getCount.
		 */
		private final int mSize;
		private ArrayList<SendTucaoActivity.Picture> pictures;

		public ImagePagerAdapter(FragmentManager fm, ArrayList<SendTucaoActivity.Picture> pictures) {
			super(fm);
			mSize = pictures.size();		
			this.pictures = pictures;
		}

		@Override
		public int getCount() {
			return mSize;
		}

		/**
		 * Creates a new fragment for the position from that picture's url, urlType and info.
		 */
		@Override
		public Fragment getItem(int position) {
			SendTucaoActivity.Picture pic = pictures.get(position);
			String url = pic.url;
			int type = pic.urlType;
			  
			return ImageDetailFragment.newInstance(url, type, pic.info);
		}
	}
}

/*
 * Shows full-screen pages of images with captions. The images come as a JSON array string in the
 * intent's `imgs` extra, and `index` gives the starting page. Each array object's `img` and `info`
 * become a `Picture`, and `GalleryAdapter` inflates one page per picture. The top bar shows the
 * page as "position/size", updated as pages are selected.
 */
package com.h.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.h.app.base.BaseActivity;
import com.h.app.base.ImageLoader;
import com.h.app.ui.widget.BasePagerAdapter;
import com.h.app.ui.widget.GalleryViewPager;
import com.h.app.ui.widget.TouchImageView;
import com.landeno.customclient.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryImageActivity extends BaseActivity  {
	
	private GalleryViewPager mViewPager;
	
	private int index;
	
	private TextView topbar_title;
	
	/**
	 * The 12 is only an initial capacity; any number of pictures can be added.
	 */
	private ArrayList<SendTucaoActivity.Picture> pictures = new ArrayList<SendTucaoActivity.Picture>(12);
	
	private ImageLoader imageLoader;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		
		topbar_title = (TextView)findViewById(R.id.topbar_title);		
		findViewById(R.id.topbar_left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		Intent intent = getIntent();
		// Page to open first; it is applied at the end of `onCreate` by `setCurrentItem`.
		index = intent.getIntExtra("index", 0);
		String imgs = intent.getStringExtra("imgs");
		
		
		// Invalid JSON is caught and leaves `pictures` empty, so the pager has no pages and the
		// title reads "0/0".
		try {
			JSONArray imgArray = new JSONArray(imgs);
			if (imgArray != null) {
				int size = imgArray.length();
				// This loop variable hides the `index` field, which keeps the starting page.
				for(int index = 0; index < size; index++){
					JSONObject json = imgArray.optJSONObject(index);
					// Entries that are not JSON objects are skipped, so the page count can be
					// lower than the array length.
					if (json == null)
						continue;
					SendTucaoActivity.Picture pic = new SendTucaoActivity.Picture();
					pic.url = json.optString("img");
					pic.info = json.optString("info");
					pictures.add(pic);
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		imageLoader = new ImageLoader(this, R.drawable.defalut);
		GalleryAdapter pagerAdapter = new GalleryAdapter(this, imageLoader, pictures);
		pagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
			
			@Override
			public void onItemChange(int currentPosition) {
			}
		});
		
		mViewPager = (GalleryViewPager)findViewById(R.id.gallery);
		// Keeps up to three pages on each side of the current page alive.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setAdapter(pagerAdapter);


        int size = pictures.size();
        // With 0 or 1 pictures the title is "0/0" or "1/1"; otherwise it starts at "1/size" until
        // a page is selected.
        if (size == 0 || size == 1) {
			topbar_title.setText(size + "/" + size);
		} else {
			topbar_title.setText("1" + "/" + size);
		}
		
		// The listener is set before `setCurrentItem`, so the jump to the starting page updates
		// the title. For example, index 2 of 5 changes "1/5" to "3/5".
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				int size = pictures.size();
				topbar_title.setText((position + 1) + "/"
						+ size);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		mViewPager.setCurrentItem(index, false);
	}


	
	public static class GalleryAdapter extends BasePagerAdapter {
		
		private LayoutInflater inflater;
		private ImageLoader imageLoader;
		ArrayList<SendTucaoActivity.Picture> pictures;
		Context context;
		
		public GalleryAdapter(Context context, ImageLoader imageLoader, ArrayList<SendTucaoActivity.Picture> pictures) {
			super(context, pictures);
			inflater = LayoutInflater.from(context);
			this.imageLoader = imageLoader;
			this.pictures = pictures;
			this.context = context;
		}
		
		/**
		 * Records the shown page's `TouchImageView` in the pager's `mCurrentView`, looking it up
		 * inside the page view returned by `instantiateItem`.
		 */
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
			((GalleryViewPager)container).mCurrentView = (TouchImageView)((View)object).findViewById(R.id.imageView);;
		}

		/**
		 * Inflates one page, loads its image with the default drawable as a placeholder, and shows
		 * an empty caption when `info` is empty.
		 */
		@Override
		public Object instantiateItem(ViewGroup collection, int position) {
			SendTucaoActivity.Picture pic = pictures.get(position);
			View iv = inflater.inflate(R.layout.image_detail_fragment, collection, false);
			imageLoader.get(pic.url, (ImageView)iv.findViewById(R.id.imageView), context.getResources().getDrawable(R.drawable.defalut));
			TextView tv = (TextView)iv.findViewById(R.id.info);
			if(TextUtils.isEmpty(pic.info))
				tv.setText("");
			else
				tv.setText(pic.info);
			
			// The page is added to the container and also returned as the key object that the
			// pager later hands back to `setPrimaryItem`.
			collection.addView(iv, 0);
			return iv;
		}
		
	}
}

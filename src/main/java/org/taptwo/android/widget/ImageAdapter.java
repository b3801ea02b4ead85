/*
 * Supplies one image view per advertisement entry from the list given at construction. getView
 * reuses recycled rows through a Holder stored as the view tag, binds the ad image through the
 * shared ImageLoader, and attaches a click handler that opens HuodongWebViewActivity with the ad's
 * link. The list is stored by reference, so its current size and order decide getCount and
 * getItem.
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.h.app.base.HuodongWebViewActivity;
import com.h.app.base.ImageLoader;
import com.h.app.ui.HomeActivity2;
import com.landeno.customclient.R;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {
    /**
     * Public flag checked inside every click handler; while false, taps on any ad do nothing.
     */
    public Boolean isClicked = true;
	private LayoutInflater mInflater;
	private ArrayList<HomeActivity2.AdEntiey> advs;
	private ImageLoader imageLoader;
	private Context context;
	public ImageAdapter(Context context,ImageLoader imageLoader, ArrayList<HomeActivity2.AdEntiey> advs) {
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.advs = advs;
		this.imageLoader = imageLoader;
		this.context = context;
	}

	public int getCount() {
		return advs.size();
	}

  public Object getItem(int position) {
		return advs.get(position);
	}

  public long getItemId(int position) {
		return position;
	}

  /**
   * Inflates and tags a new row only when no recycled view is given; otherwise it reads the cached
   * Holder back from the tag.
   */
  public View getView(int position, View convertView, ViewGroup parent) {
	  final HomeActivity2.AdEntiey ad = advs.get(position);
	  Holder holer;
    if (convertView == null) {
    	holer = new Holder();
			convertView = mInflater.inflate(
					R.layout.view_adv_image, null);
			holer.img = (ImageView) convertView.findViewById(R.id.imageView_adv);
      convertView.setTag(holer);
    } else {
    	holer = (Holder) convertView.getTag();
    }
    // Set again on every bind, so a recycled view opens the link of its current position rather
    // than the one it first showed.
    holer.img.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if(isClicked){
            // A null or empty link leaves the tap without effect.
            if(!TextUtils.isEmpty(ad.adlink)){
        	  Intent intent = new Intent(context,HuodongWebViewActivity.class);
                intent.putExtra("title","活动");
        	  intent.putExtra("web_url", ad.adlink);
        	  context.startActivity(intent);
            }
          }
        }
      });
    
    imageLoader.get(ad.adimageurl, holer.img,holer.img.getResources().getDrawable(R.drawable.defalut));
    return convertView;
  }
  /**
   * Caches the ImageView so findViewById runs once per inflated row.
   */
  class Holder {
	  ImageView img;
  }
}

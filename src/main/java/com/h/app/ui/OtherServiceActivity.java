/*
 * Lists the garments passed in under the "clothes" extra and shows each one's special
 * requirements, with a thumbnail and image count. Tapping a row opens OtherServiceInputActivity
 * for that garment. When that screen returns an edited garment, it replaces the row and moves to
 * the top of the list. The OK and add buttons return the whole list to the caller as "clothes"
 * with RESULT_OK. The activity and its adapter share one ArrayList instance, so changes made by
 * either one show up in both. A remark panel is shown only when the remark text is not empty, and
 * tapping it opens the remark URL in a web view.
 */
package com.h.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.h.app.base.BaseActivity;
import com.h.app.base.WebViewActivity;
import com.h.app.model.ClothType;
import com.h.app.util.BitmapUtils;
import com.h.app.util.UIUtils;
import com.landeno.customclient.R;

import java.util.ArrayList;

public class OtherServiceActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Request code for OtherServiceInputActivity; onActivityResult acts only on results that carry
	 * it.
	 */
	public static final int Add_Service = 110;
	private OtherServiceAdapter adapter;
	private ListView listView;
	/**
	 * The adapter receives this same list object, so every later add or remove here is what the
	 * ListView renders after notifyDataSetChanged.
	 */
	private ArrayList<ClothType> clothes=new ArrayList<ClothType>(12);
	private View step_can;
	/**
	 * Passed unchanged to the input screen, which parses it as a JSON array of objects with a
	 * "name" field.
	 */
	private String serviceList="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_otherservice);
		initTopbar(this);
		setTopbarTitle("添加特殊要求");
		step_can = findViewById(R.id.step_two);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_add).setOnClickListener(this);

		Intent intent = getIntent();
		TextView text_repair_info = (TextView) findViewById(R.id.textView134);
		text_repair_info.setText(intent.getStringExtra("repair_remark"));
		dispProductInfo(intent.getStringExtra("repair_remark_text"), intent.getStringExtra("repair_remark_url"));

		serviceList = intent.getStringExtra("serviceList");
		ArrayList<ClothType> tmplist = intent.getParcelableArrayListExtra("clothes");
		// The "clothes" extra is required: addAll with a null list throws a NullPointerException.
		clothes.addAll(tmplist);
		adapter= new  OtherServiceAdapter(this,clothes);
		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	/**
	 * Hides the panel when the text is null or empty. The click listener still captures the URL
	 * and opens WebViewActivity with an empty title through UIUtils.startWebActivity.
	 */
	protected void dispProductInfo(String pubulish_remark_text, String pubulish_remark_url) {
		TextView text_disp_info = (TextView)step_can.findViewById(R.id.text_disp_info);
		text_disp_info.setText(pubulish_remark_text);

		if( TextUtils.isEmpty(pubulish_remark_text)) {
			step_can.setVisibility(View.GONE);
		} else {
			step_can.setVisibility(View.VISIBLE);
		}

		//点击事件处理
		step_can.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(OtherServiceActivity.this, WebViewActivity.class);
				intent.putExtra("title", "");
				intent.putExtra("web_url", pubulish_remark_url);
				UIUtils.startWebActivity(OtherServiceActivity.this, intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_left:
			finish();
			break;
		// The add and OK buttons behave the same: both return the current list and close.
		case R.id.btn_add:
		case R.id.btn_ok:
			finishAdd();
			break;
		default:
			break;
		}
	}
	/**
	 * The returned list includes rows edited on the input screen and rows cleared with their
	 * delete button.
	 */
	public void finishAdd(){
		Intent intent = new Intent();
		intent.putParcelableArrayListExtra("clothes", clothes);
		
		setResult(RESULT_OK,intent);
		finish();
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row position is used directly as a list index, because the adapter's getItem reads
		// the same list.
		ClothType cloth=clothes.get(position);
		addService(cloth,position);
	}


	public void addService(ClothType type,int index) {
		Bundle bundle=new Bundle();
		bundle.putParcelable("type", type);
		// The index travels as a string and is parsed back with Integer.parseInt when the result
		// arrives.
		bundle.putString("index", ""+index);
		bundle.putString("serviceList", serviceList);
		Intent intent = new Intent(this, OtherServiceInputActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, Add_Service);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or unrelated result leaves the list untouched.
		if(requestCode==Add_Service&&resultCode==RESULT_OK){
			Bundle b=data.getExtras();
			ClothType type=(ClothType) b.getParcelable("type");
			int index=Integer.parseInt(b.getString("index"));
			// remove(int) works by position; then the edited copy is inserted at the front.
			// Example: editing row 3 of 5 puts it at row 0, and old rows 0 to 2 shift to rows 1 to
			// 3.
			clothes.remove(index);
			clothes.add(0, type);
			adapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Holds the caller's list by reference, so its delete button changes the activity's data
	 * directly.
	 */
	public static class OtherServiceAdapter extends  BaseAdapter{
		ArrayList<ClothType> clothes;
		private LayoutInflater inflater;
		private Context context;
		public OtherServiceAdapter( Context context,ArrayList<ClothType> clothes) {
			this.inflater = LayoutInflater.from(context);  
			this.clothes=clothes;
			this.context=context;
		}

		@Override
		public int getCount() {
			return clothes.size();
		}

		@Override
		public Object getItem(int position) {
			return clothes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// The row views are reset below on every call, because a recycled convertView still
			// shows the previous item's state.
			ClothType cloth=(ClothType) this.getItem(position);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_other_service,null);
				viewHolder = new ViewHolder();
				viewHolder.mName = (TextView)convertView.findViewById(R.id.item_name);
				viewHolder.mImage = (ImageView)convertView.findViewById(R.id.item_image);
				viewHolder.mCount = (TextView) convertView.findViewById(R.id.item_image_count);
				viewHolder.mContent = (TextView) convertView.findViewById(R.id.item_image_content);
				viewHolder.mDel=(Button) convertView.findViewById(R.id.item_otherservice_del);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The delete button and count start hidden, and only the filled branch shows them
			// again.
			viewHolder.mDel.setVisibility(View.GONE);
			viewHolder.mCount.setVisibility(View.GONE);
			viewHolder.mName.setText(cloth.clothname);
			viewHolder.mContent.setTextColor(Color.RED);
			// A row counts as filled only when it has at least one image. Requirement texts with
			// no images fall to the gray "not added" branch.
			if(cloth.otherserviceImages!=null&&cloth.otherserviceImages.size()>0){

				String tmp = "";
				for(String content : cloth.otherserviceContents){
					// Joins the texts with commas and no trailing separator; for example, ["a",
					// "b"] becomes "a,b".
					tmp += tmp.length()>0 ? ("," + content) : content;
				}

				viewHolder.mContent.setText(tmp);
				viewHolder.mImage.setVisibility(View.VISIBLE);
				viewHolder.mDel.setVisibility(View.VISIBLE);
				final int index=position;
				// Clear the item's requirements and move it to the end of the list
				viewHolder.mDel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Empties both lists on the garment object, then moves it to the end. In a
						// list of 4, deleting row 1 sends that garment to row 3.
						ClothType type=clothes.get(index);
						type.otherserviceContents.clear();
						type.otherserviceImages.clear();
						clothes.remove(index);
						clothes.add(type);
						notifyDataSetChanged();
					}
				});
				viewHolder.mCount.setVisibility(View.VISIBLE);
				viewHolder.mCount.setText("共【"+cloth.otherserviceImages.size()+"】张");
				if(cloth.otherserviceImages != null && cloth.otherserviceImages.size() > 0) {
					// The thumbnail comes from the first image's stored path. If makeBitmapThumb
					// returns null, setImageBitmap is not called.
					Bitmap bm = BitmapUtils.makeBitmapThumb(cloth.otherserviceImages.get(0).url);
					if (bm != null) {
						viewHolder.mImage.setImageBitmap(bm);
					}
				}
				
			}else{
				viewHolder.mContent.setText("未添加服务要求，点击添加");
				viewHolder.mImage.setVisibility(View.GONE);
				viewHolder.mContent.setTextColor(Color.GRAY);
			}
			return convertView;
		}
		private class ViewHolder { 
			TextView mName;
			ImageView mImage; 
			TextView mCount;
			TextView mContent;
			Button mDel;
		}
	
	}
	
}

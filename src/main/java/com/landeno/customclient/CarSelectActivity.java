/*
 * Collects the contact phone, plate number and one service type for an existing order, then asks
 * the server for a price and opens the pricing screen with the reply. onCreate reads the order
 * JSON, the service-type JSON array, preset time, store id and address from the launching intent,
 * and builds one clickable row per service type into cartype_can. Row clicks keep at most one
 * CarType marked, tracked through lastCt. The next button checks the fields and lastCt before
 * three() posts them with computeprice. A close broadcast receiver is registered in onCreate and
 * released in onDestroy.
 */
package com.landeno.customclient;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.h.app.base.BaseActivity;
import com.h.app.base.ImageLoader;
import com.h.app.base.Logger;
import com.h.app.base.YxhdHttpImpl;
import com.h.app.base.YxhdJsonHttpResponse;
import com.h.app.ui.widget.ClearableEditText;
import com.h.app.util.UIUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarSelectActivity extends BaseActivity{
	/**
	 * Holds the parsed service types and is replaced as a whole, only after refreshUIServiceType
	 * has parsed the array.
	 */
	private ArrayList<CarType> carTypes = new ArrayList<CarType>(12);
	private  LayoutInflater inflater;
	private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
	
	/**
	 * orderid comes from the order JSON in the launching intent and is sent as the order key of
	 * the price request.
	 */
	private String orderid,presettime;
	private int storeid;
	private double floating_price;
	private ImageLoader imageLoader;
	private LinearLayout cartype_can;
	private String address;
	private String platenumber,contactmobile;
	private ClearableEditText contact_edit,contact_car_edit;
	/**
	 * The currently chosen service type. It is null until the user taps a row, and the next button
	 * refuses to go on while it is null.
	 */
	private CarType lastCt;
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);	
		 setContentView(R.layout.activity_carselect);	
		 Intent intent = getIntent(); 
		 String  orderString = intent.getStringExtra("orderString");  
		 String  servicetype = intent.getStringExtra("servicetype");  
		 presettime = intent.getStringExtra("presettime");
		 storeid = intent.getIntExtra("storeid", 0);
		 address = intent.getStringExtra("address");
		 inflater = LayoutInflater.from(this);
		 
		 initTopbar(this);
		 setTopbarTitle("车辆信息");
		 
		 DisplayMetrics  dm = new  DisplayMetrics();
		 getWindowManager(). getDefaultDisplay().getMetrics(dm);
		 int width  = dm.widthPixels;
		 // Downloaded images are capped at the screen width by 200 pixels.
		 imageLoader = new ImageLoader(this, R.drawable.defalut).setMaxImageSize(width,200).setFadeInImage(UIUtils.hasHoneycombMR1());
		 
		 contact_edit = (ClearableEditText)findViewById(R.id.contact_edit);
		 contact_car_edit = (ClearableEditText)findViewById(R.id.contact_car_edit);		
		 
		 findViewById(R.id.step_one_next).setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 contactmobile = contact_edit.getText().toString();
				 platenumber = contact_car_edit.getText().toString();
				 // Checks run in the order phone, plate, service, so only the first missing item
				 // is reported. Any non-empty text passes, with no format check.
				 if(TextUtils.isEmpty(contactmobile)){
					 showToast("请填写联系电话！");
				 }else if(TextUtils.isEmpty(platenumber)){
					 showToast("请填车牌号！");
				 }else if(lastCt==null){
					 showToast("请选择您需要的服务！");
				}else{
				
					 three();
				 }
			}
			 
		 });
		 
		 
		 // The container must exist before refreshUIServiceType runs, since each parsed row is
		 // added to it. The inflater and imageLoader above are set up for that call for the same
		 // reason.
		 cartype_can = (LinearLayout)findViewById(R.id.cartype_can);
		 refreshUIServiceType(servicetype);
		 
		 // If the order string is not valid JSON, the error is only printed and orderid stays
		 // null.
		 try {
			JSONObject json = new JSONObject(orderString);
			orderid = json.optString("orderid");
			floating_price =json.optDouble("floating_price");
		} catch (JSONException e) {
 
			e.printStackTrace();
		}
		 
			// The phone field is prefilled from the account's stored mobile and can still be
			// edited before submitting.
			MyAccountManager ma = YxhdCustomApp.getApp().getMyAccountManager();
			contact_edit.setText(ma.getUsermobile());
			
			// onDestroy unregisters this receiver, so the register and unregister calls must stay
			// paired.
			IntentFilter filter = new IntentFilter("com.cn.h.yxhd.close");
			registerReceiver(closeFadan,filter);
	 }
	 	@Override
	 	protected void onDestroy() {
	 			
	 		unregisterReceiver(closeFadan);
	 		super.onDestroy();
	 	}
		 
		/**
		 * Parses servicetype as a JSON array of objects with number, price, typeid, typename,
		 * typeremark and imgurl, and inflates and appends one row per element. Only the JSONArray
		 * constructor can throw here, so a malformed array leaves both carTypes and the container
		 * untouched.
		 */
		private void refreshUIServiceType(String  servicetype) {
			 try {
				 JSONArray jarry = new JSONArray(servicetype);
				 int len = jarry.length();
				 ArrayList<CarType> tmp = new ArrayList<CarType>(12);
				 for(int index=0;index<len;index++){
					 View  child = inflater.inflate(R.layout.view_item_cartype, null);
					 
						child.setClickable(true);
						 
						 final CarType ct = new CarType();
						 JSONObject json = jarry.optJSONObject(index);
						 ct.number = json.optInt("number");
						 ct.price = json.optString("price");
						 ct.typeid = json.optInt("typeid");
						 ct.typename = json.optString("typename");
						 ct.typeremark = json.optString("typeremark");
						 ct.imgurl = json.optString("imgurl");
						 // Keeping the row view on the CarType lets a later click on another row
						 // find and reset this row's check icon.
						 ct.child = child;
						 tmp.add(ct);
						 TextView  tv = (TextView)child.findViewById(R.id.car_name);
						 tv.setText(ct.typename);
						 TextView tvPrice = (TextView)child.findViewById(R.id.car_price);
						 tvPrice.setText(ct.price);
						 
						 cartype_can.addView(child);
						
						
						 final ImageView select = (ImageView)child.findViewById(R.id.imageView23);
						 final ImageView car_img = (ImageView)child.findViewById(R.id.car_img);
						 imageLoader.get(ct.imgurl, car_img, car_img.getContext().getResources().getDrawable(R.drawable.white));
						 
						// New items start unselected, so this sets the unchecked icon. The branch
						// keeps the icon and the flag in step.
						if(ct.selected)
							select.setBackgroundResource(R.drawable.ch);
						 else
							 select.setBackgroundResource(R.drawable.ch2);
						
						child.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Example: tapping A first makes lastCt A and checks its icon.
								// Tapping B then clears A.selected, resets A's icon, moves lastCt
								// to B and checks B. Tapping B again leaves it checked.
								ct.selected = true;
								
								if(lastCt ==null)
									lastCt = ct;
								
								// deselect the previously chosen item
								if(lastCt!=ct){
									
									lastCt.selected = false;
								
									ImageView select = (ImageView)lastCt.child.findViewById(R.id.imageView23);
									
									// A.selected was cleared just above, so this always picks the
									// unchecked icon for the old row.
									if(lastCt.selected)
										select.setBackgroundResource(R.drawable.ch);
									 else
										 select.setBackgroundResource(R.drawable.ch2);
									 
								}
								
								lastCt = ct;
								ImageView select = (ImageView)lastCt.child.findViewById(R.id.imageView23);
								
								if(lastCt.selected)
									select.setBackgroundResource(R.drawable.ch);
								 else
									 select.setBackgroundResource(R.drawable.ch2);
								
							}
						});
				
				 }
				 carTypes.clear();
				 carTypes.addAll(tmp);
				 
		 
			} catch (JSONException e) {
				e.printStackTrace();
			}
				
		}
	    
		/**
		 * Posts orderid, the chosen typeid, the plate and the phone through computeprice, with a
		 * progress dialog shown around the request. Callers must make sure lastCt is non-null, as
		 * the click handler does.
		 */
		private void three(){
			 
			 RequestParams params = new RequestParams();
			 params.put("orderid",orderid );
			 params.put("typeid",lastCt.typeid );
			 params.put("platenumber", platenumber);
			 params.put("contactmobile", contactmobile);
			  
			 YxhdJsonHttpResponse response = new YxhdJsonHttpResponse(){
				 @Override
				 public void onStart() {
					 showProgress();
				 }
				 
				 @Override
				 public void onFinish() {
					 dissProgress();
				 }

				@Override
				public void onSucessTrue(int statusCode, Header[] headers,
						JSONObject response) {
					Logger.i(TAG, response.toString());
					
					Intent intent = new Intent(CarSelectActivity.this, CarComputePriceActivity.class);
					// The store id travels under the key "stroeid" as written here, so the
					// receiving screen must read that exact key.
					intent.putExtra("stroeid", storeid);
					intent.putExtra("presettime", presettime);
					
					// These amounts come from the server reply, not from local fields. A missing
					// numeric key gives NaN from optDouble, and a missing string gives an empty
					// string.
					double floating_price = response.optDouble("floating_price");
					String floating_notice = response.optString("floating_notice");
					intent.putExtra("floating_price", floating_price);
					intent.putExtra("floating_notice", floating_notice);
							
					double totalprice = response.optDouble("totalprice");
					intent.putExtra("totalprice", totalprice);
					double prime_payamt =response.optDouble("prime_payamt");
					intent.putExtra("prime_payamt", prime_payamt);
					double acc_payamt = response.optDouble("acc_payamt");
					intent.putExtra("acc_payamt", acc_payamt);
					double online_payamt = response.optDouble("online_payamt");
					intent.putExtra("online_payamt", online_payamt);
					
					// The reply's orderid is forwarded, which shadows the field read from the
					// launching intent.
					String orderid = response.optString("orderid");
					intent.putExtra("orderid", orderid);
					
					intent.putExtra("typeid", lastCt.typeid);
					intent.putExtra("platenumber", platenumber);
					intent.putExtra("contactmobile", contactmobile);
					intent.putExtra("storeaddress",address);
					intent.putExtra("carserver",lastCt.typename);
					
					int  isuseracc =response.optInt("isuseracc");
					intent.putExtra("isuseracc", isuseracc);
					
					// coupondata is passed as a JSON string and only when the reply holds an
					// array, so the receiver must allow the extra to be absent.
					JSONArray coupondataArray=response.optJSONArray("coupondata");
					if(coupondataArray!=null){
						intent.putExtra("coupondata", coupondataArray.toString());
					}
				
					startActivity(intent);
					
				}

				@Override
				public void onSucessFalse(int statusCode, Header[] headers,
						JSONObject response) {
					// A rejected request is only logged, and the user stays on this screen.
					Logger.i(TAG, response.optString("msg"));
					
				}
			 };
			 YxhdHttpImpl.computeprice(this, asyncHttpClient, params, response);	
			
		
		}

}

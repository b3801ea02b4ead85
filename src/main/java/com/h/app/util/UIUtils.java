/*
 * Static Android UI helpers. Most methods launch a screen through an explicit Intent and put the
 * extras that screen reads. Several of them copy a caller's Intent and retarget its class, so
 * extras gathered on one step carry into the next. Two loaders, webLoadThreeServiceInfo and
 * webLoadGoodsInfo, first check login on the account manager held by YxhdCustomApp, then fetch
 * data through YxhdHttpImpl, append the parsed self-pickup addresses to the app-wide list, and
 * open a publish screen. The rest are API-level and tablet checks, small setters that map order,
 * push and pay codes onto views, and a JSONObject-to-Map converter.
 */
package com.h.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.h.app.base.BaseActivity;
import com.h.app.base.HuodongWebViewActivity;
import com.h.app.base.Logger;
import com.h.app.base.SysConfig;
import com.h.app.base.MainActivity;
import com.h.app.base.YxhdHttpImpl;
import com.h.app.base.YxhdJsonHttpResponse;
import com.h.app.model.AddressEntry;
import com.h.app.model.Order;
import com.h.app.model.ThreeServiceType;
import com.h.app.model.ThreeServiceTypes;
import com.h.app.ui.AboutActivity;
import com.h.app.ui.AddAddressActivity;
import com.h.app.ui.AddresslistActivity;
import com.h.app.ui.AskqAcivity;
import com.h.app.ui.CancelOrderActivity;
import com.h.app.ui.CarPingjiaOrderActivity;
import com.h.app.ui.CarServiceCancelOrderActivity;
import com.h.app.ui.ChangePwdActivity;
import com.h.app.ui.ChongzhiReviewActivity;
import com.h.app.ui.FaDanActivity;
import com.h.app.ui.FaDanThreeActivity;
import com.h.app.ui.FaDanTwoActivity;
import com.h.app.ui.FogetPwdActivity;
import com.h.app.ui.FriendListActivity;
import com.h.app.ui.Goods.GoodsOrderdetailActivity;
import com.h.app.ui.Goods.PublishBuyGoodsActivity;
import com.h.app.ui.GuideActivity;
import com.h.app.ui.HSKPHourlyPublishActivity;
import com.h.app.ui.HskpCardActivity;
import com.h.app.ui.InviteActivity;
import com.h.app.ui.JQuanChooseActivity;
import com.h.app.ui.LoginActivity;
import com.h.app.ui.MyOrderListActivity;
import com.h.app.ui.MyProfileActivity;
import com.h.app.ui.OrderDetailActivity;
import com.h.app.ui.PingjiaOrderActivity;
import com.h.app.ui.QianDaoActivity;
import com.h.app.ui.RegistActivity;
import com.h.app.ui.ScoreInfoActivity;
import com.h.app.ui.ScorelistActivity;
import com.h.app.ui.SendTucaoActivity;
import com.h.app.ui.ShareActivity;
import com.h.app.ui.ThreeOrderdetailActivity;
import com.h.app.ui.ThreePingjiaOrderActivity;
import com.h.app.ui.ThreeServiceCancelOrderActivity;
import com.h.app.ui.ThreeServiceFaDanTwoActivity;
import com.h.app.ui.TucaoActivity;
import com.h.app.ui.push.PushMessageActivity;
import com.h.app.ui.widget.ClearableEditText;
import com.h.app.ui.widget.picker.SelfPickupAddress;
import com.h.app.ui.widget.picker.SelfPickupAddresses;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.landeno.customclient.AreaSelectActivity;
import com.landeno.customclient.CarOrderdetailActivity;
import com.landeno.customclient.ChongzhiActivity;
import com.landeno.customclient.JikaListActivity;
import com.landeno.customclient.RecycleOrderActivity;
import com.landeno.customclient.YijiarenActivity;
import com.landeno.customclient.YxhdCustomApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Collection of utility methods for all UI-related tasks.
 */
public class UIUtils {

	public static final int ANIMATION_FADE_IN_TIME = 250;

	/**
	 * Encodes the bitmap as PNG into memory and returns the bytes. The quality argument of 100 has
	 * no effect on PNG, which is lossless. When needRecycle is true the bitmap is recycled, and
	 * the caller must not draw or read it afterwards.
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {  
        ByteArrayOutputStream output = new ByteArrayOutputStream();  
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);  
        // Recycling has to come after compress, because compress reads the pixel data that recycle
        // frees.
        if (needRecycle) {  
            bmp.recycle();  
        }  

        // Closing a ByteArrayOutputStream has no effect, so the bytes are taken first and a close
        // error is only printed.
        byte[] result = output.toByteArray();  
        try {  
            output.close();  
        } catch (Exception e) {  
            e.printStackTrace();
        }  
        return result;  
    }  

	/**
	 * Sends a global broadcast. Only receivers registered for this exact action string get it, and
	 * they read the count under the key "unread_answerreply".
	 */
	public static void sendUnreadCountBroadcast(Context ctx,int unreadcount) {
		Intent intent = new Intent("com.cn.yxhd.custom.unreadcount");
		intent.putExtra("unread_answerreply", unreadcount);
		ctx.sendBroadcast(intent);
	}
	
	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean hasHoneycombMR1() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
	}

	public static boolean hasICS() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	public static boolean hasJellyBeanMR1() {
		// API level 17 is JELLY_BEAN_MR1; it is written as a literal rather than through the
		// constant.
		return Build.VERSION.SDK_INT >= 17;
	}

	/**
	 * Keeps only the size bits of screenLayout. XLARGE has a higher value than LARGE, so both
	 * large and extra-large screens count as tablets.
	 */
	public static boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK)
				>= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean isHoneycombTablet(Context context) {
		return hasHoneycomb() && isTablet(context);
	}
	
	public static void startMainActivity(Context context) {
		Intent intent= new Intent(context,
				MainActivity.class);
		// CLEAR_TOP makes Android finish every activity above an existing MainActivity in the back
		// stack instead of stacking a second copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}
	public static void startLoginActivity(Context context) {
		Intent intent= new Intent(context,
				LoginActivity.class);
		// NEW_TASK lets this launch work from a non-Activity context such as the application
		// context or a service.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	public static void startFaDanLijiActivity(Context context) {
		Intent intent= new Intent(context,
				FaDanActivity.class);
		// FaDanActivity is shared by several flows; the START_TYPE extra set to TYPE_LIJI_FADAN
		// selects this one.
		intent.putExtra(FaDanActivity.START_TYPE, FaDanActivity.TYPE_LIJI_FADAN);
		context.startActivity(intent);
	}
	public static void startFaDanYuyueActivity(Context context) {
		Intent intent= new Intent(context,
				FaDanActivity.class);
		// Same screen as startFaDanLijiActivity; only the START_TYPE value differs
		// (TYPE_YUYUE_FADAN).
		intent.putExtra(FaDanActivity.START_TYPE, FaDanActivity.TYPE_YUYUE_FADAN);
		context.startActivity(intent);
	}
	
	/**
	 * Returns a writable directory path. It prefers the app-specific external files directory when
	 * storage is mounted. getExternalFilesDir can still return null, and then, as when storage is
	 * not mounted, it falls back to internal app storage.
	 */
	public static String getFileRoot(Context context) {  
	    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {  
	        File external = context.getExternalFilesDir(null);  
	        if (external != null) {  
	            return external.getAbsolutePath();  
	        }  
	    }  
	  
	    return context.getFilesDir().getAbsolutePath();  
	}  
	
	
	
	public static void startFaDanHuodongActivity(Context context,String actid,int paytype) {
		Intent intent= new Intent(context,
				FaDanActivity.class);
		// Here the caller's paytype goes into START_TYPE and TYPE_HUODONG_FADAN goes into
		// START_Main_TYPE. The two rewash launchers below put TYPE_HUODONG_FADAN into START_TYPE
		// instead, so FaDanActivity must read the two keys with that difference in mind.
		intent.putExtra(FaDanActivity.START_TYPE, paytype);
		intent.putExtra("activityid", actid);
		intent.putExtra(FaDanActivity.START_Main_TYPE, FaDanActivity.TYPE_HUODONG_FADAN);
		context.startActivity(intent);
	}
	
	
	public static void startRewashBy999FaDanHuodongActivity(Context context,String orderid) {
		Intent intent= new Intent(context,
				FaDanActivity.class);
		intent.putExtra(FaDanActivity.START_TYPE, FaDanActivity.TYPE_HUODONG_FADAN);
		// The subactivityid "-999", sent together with an existing orderid, marks this launch
		// apart from one that carries an activityid. START_Main_TYPE is not set here.
		intent.putExtra("subactivityid", "-999");
		intent.putExtra("orderid", orderid);
		context.startActivity(intent);
	}
	
	/**
	 * This for-result variant of the rewash launch sends the outcome to the calling Activity's
	 * onActivityResult under the request code passed in.
	 */
	public static void startRewashBy999FaDanHuodongActivityResult(Activity context,int request,String orderid) {
		Intent intent= new Intent(context,
				FaDanActivity.class);
		intent.putExtra(FaDanActivity.START_TYPE, FaDanActivity.TYPE_HUODONG_FADAN);
		intent.putExtra("subactivityid", "-999");
		intent.putExtra("orderid", orderid);
		context.startActivityForResult(intent,request);
	}
	
	public static void startFdTwoActivity(Context context,Intent intent) {
		// The copy constructor keeps the action, data, flags and extras of the caller's intent.
		// setClass only retargets the copy, so the caller's intent is left as it was.
		Intent newintent = new Intent(intent);
		newintent.setClass(context, FaDanTwoActivity.class);
		context.startActivity(newintent);
	}

	public static void startThreeServiceTwoActivity(Context context,Intent intent) {
		Intent newintent = new Intent(intent);
		newintent.setClass(context, ThreeServiceFaDanTwoActivity.class);
		context.startActivity(newintent);
	}
	
	public static void startFdThreeActivity(Context context,Intent intent) {
		Intent newintent = new Intent(intent);
		newintent.setClass(context, FaDanThreeActivity.class);
		context.startActivity(newintent);
	}
	/**
	 * Needs a logged-in user; otherwise it shows a toast and opens login, and no request is sent.
	 * When logged in, it loads the service configuration for activityid. On success it either
	 * opens the hourly publish screen with the raw JSON, or builds the extras for
	 * ThreeServiceFaDanTwoActivity.
	 */
	public static void webLoadThreeServiceInfo( final BaseActivity context, String activityid) {
		if (!YxhdCustomApp.getApp().getMyAccountManager().isLogin()) {
			Toast.makeText(context, "请先登录", Toast.LENGTH_LONG).show();
			UIUtils.startLoginActivity(context);
		} else {
			RequestParams params = new RequestParams();
			params.put("activityid", activityid);
			YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {
				@Override
				public void onStart() {
					// onStart and onFinish wrap the request in the BaseActivity's progress
					// indicator, so every outcome hides it again.
					context.showProgress();
				}

				@Override
				public void onFinish() {
					context.dissProgress();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					Toast.makeText(context, "网络不给力！", Toast.LENGTH_LONG).show();
				}

				@Override
				public void onSucessTrue(int statusCode, Header[] headers,
						JSONObject response) {
					Logger.i("webLoadThreeServiceInfo",response.toString());
					// "jumphourly" == "1" opens the hourly publish page instead
					if(!response.optString("jumphourly").equalsIgnoreCase("1")){
						// Parsed addresses are appended to the app-wide list, not swapped in, so
						// entries from earlier loads stay in it.
						ArrayList<SelfPickupAddress> tmpspa = SelfPickupAddresses
								.parser(response);
						YxhdCustomApp.getApp().getSelfPickupAddresses()
								.addAll(tmpspa);
						Intent intent = new Intent();
						String pubulish_remark_text = response.optString("pubulish_remark_text");
						String pubulish_remark_url = response.optString("pubulish_remark_url");
						String activityname = response.optString("activityname");
						String activityid = response.optString("activityid");
						// optInt and optLong return 0 when a key is missing or is not numeric, so
						// absent timing fields reach the next screen as 0.
						int preset_day = response.optInt("preset_day");
						int hours_later = response.optInt("hours_later");
						int begin_time = response.optInt("begin_time");
						int end_time = response.optInt("end_time");
						long preset_minute = response.optLong("preset_minute");
						ThreeServiceTypes tsts = new ThreeServiceTypes();
						ArrayList<ThreeServiceType> tmp = ThreeServiceTypes
								.parserJson(response);

						tsts.datas.clear();
						tsts.datas.addAll(tmp);
						ArrayList<ThreeServiceType> clothes = tsts.datas;
						// Only types with tmpCount above 0 are copied, each into a fresh
						// ThreeServiceType. For example, parsed counts of 0, 2 and 0 yield a
						// single service with tmpCount 2. The 12 is only the initial capacity, not
						// a limit.
						ArrayList<ThreeServiceType> tmplist = new ArrayList<ThreeServiceType>(
								12);
						for (ThreeServiceType cloth : clothes) {
							if (cloth.tmpCount > 0) {
								ThreeServiceType tst = new ThreeServiceType();
								tst.number = cloth.number;
								tst.price = cloth.price;
								tst.priceremark = cloth.priceremark;
								tst.tmpCount = cloth.tmpCount;
								tst.typeid = cloth.typeid;
								tst.typename = cloth.typename;
								tst.typeremark = cloth.typeremark;
								tmplist.add(tst);
							}
						}
						intent.putExtra("preset_day", preset_day);
						intent.putExtra("hours_later", hours_later);
						intent.putExtra("begin_time", begin_time);
						intent.putExtra("end_time", end_time);
						intent.putExtra("preset_minute", preset_minute);
						intent.putExtra("activityid", activityid);
						intent.putExtra("activityname", activityname);
						// The server key is "datelist", but the extra is named "dataList". When
						// the array is absent, an empty string is sent rather than null.
						JSONArray dataListJson = response.optJSONArray("datelist");
						String dateList = "";
						if(dataListJson != null){
							dateList = dataListJson.toString(); 
						}
						intent.putExtra("dataList", dateList);
						// ThreeServiceType has to be Parcelable for putParcelableArrayListExtra to
						// accept the list.
						intent.putParcelableArrayListExtra("services",
								tmplist);
						intent.putExtra("pubulish_remark_text", pubulish_remark_text);
						intent.putExtra("pubulish_remark_url", pubulish_remark_url);
						UIUtils.startThreeServiceTwoActivity(context, intent);
						
					}else{
						// When jumphourly is "1", none of the address or service parsing above
						// runs; the whole response is handed over as text.
						UIUtils.startHSKPHourlyActivity(context, response);
					}
				}

				@Override
				public void onSucessFalse(int statusCode, Header[] headers,
						JSONObject response) {
					// For any server-side failure the server's msg is shown. Only a msg that
					// contains "升级" also goes to gotoUpdate with the same text.
					Toast.makeText(context, response.optString("msg"), Toast.LENGTH_LONG)
							.show();
					if (response.optString("msg").contains("升级")) {
						context.gotoUpdate(response
								.optString("msg"));
					}
				}
			};
			// A new AsyncHttpClient is created for each call, so no client state is shared between
			// requests.
			YxhdHttpImpl.loadThreeServiceInfo(context,
					new AsyncHttpClient(), params, response);

		}
	}
	/**
	 * The JSON travels as its string form under "jsonObject", and the target screen has to parse
	 * it back.
	 */
	public static void startHSKPHourlyActivity( Context context, JSONObject res) {
		Intent intent= new Intent(context,
				HSKPHourlyPublishActivity.class);
		String jsonString = res.toString();
		intent.putExtra("jsonObject", jsonString);
		context.startActivity(intent);
	}
	
	/**
	 * Same login gate and callback shape as webLoadThreeServiceInfo. The activityid argument is
	 * sent as "goodsid", there is no jumphourly branch, and each success opens
	 * PublishBuyGoodsActivity after the addresses are appended.
	 */
	public static void webLoadGoodsInfo( final BaseActivity context, String activityid) {
		if (!YxhdCustomApp.getApp().getMyAccountManager().isLogin()) {
			Toast.makeText(context, "请先登录", Toast.LENGTH_LONG).show();
			UIUtils.startLoginActivity(context);
		} else {
			RequestParams params = new RequestParams();
			params.put("goodsid", activityid);
			YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {
				@Override
				public void onStart() {
					context.showProgress();
				}

				@Override
				public void onFinish() {
					context.dissProgress();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					Toast.makeText(context, "网络不给力！", Toast.LENGTH_LONG).show();
				}

				@Override
				public void onSucessTrue(int statusCode, Header[] headers,
						JSONObject response) {
					Logger.i("webLoadThreeServiceInfo",response.toString());
					YxhdCustomApp.getApp().getSelfPickupAddresses()
							.addAll(SelfPickupAddresses.parser(response));
					UIUtils.startPublishGoodsActivity(context, response);
				}

				@Override
				public void onSucessFalse(int statusCode, Header[] headers,
						JSONObject response) {
					Toast.makeText(context, response.optString("msg"), Toast.LENGTH_LONG)
							.show();
					if (response.optString("msg").contains("升级")) {
						context.gotoUpdate(response
								.optString("msg"));
					}
				}
			};
			YxhdHttpImpl.loadGoodsInfo(context,
					new AsyncHttpClient(), params, response);

		}
	}
	/**
	 * Passes the whole response as a JSON string under "jsonObject", in the same way as
	 * startHSKPHourlyActivity.
	 */
	public static void startPublishGoodsActivity( Context context, JSONObject res) {
		Intent intent= new Intent(context,
				PublishBuyGoodsActivity.class);
		String jsonString = res.toString();
		intent.putExtra("jsonObject", jsonString);
		context.startActivity(intent);
	}
	public static void startAboutActivity( Context context) {
		Intent intent= new Intent(context,
				AboutActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * Starts an unchanged copy of data, so the caller must already have set its target, for
	 * example a component or action.
	 */
	public static void startWebActivity(Context cxt, Intent data) {
		Intent intent = new Intent(data);
		cxt.startActivity(intent);
	}
	
	public static void startOrderdetailActivity(Order order,Context context) {
		Intent intent= new Intent(context,
				OrderDetailActivity.class);
		// Order travels as an extra, so it must be Serializable or Parcelable; OrderDetailActivity
		// receives no separate orderid.
		intent.putExtra("order", order);
		context.startActivity(intent);
	}
	public static void startThreeOrderdetailActivity(Order order,Context context) {
		Intent intent= new Intent(context,
				ThreeOrderdetailActivity.class);
		// The order id is sent both on its own and inside the Order, so the detail screen can read
		// either one.
		intent.putExtra("orderid", order.orderid);
		intent.putExtra("order", order);
		context.startActivity(intent);
	}
	public static void startCarOrderdetailActivity(Order order,Context context) {
		Intent intent= new Intent(context,
				CarOrderdetailActivity.class);
		intent.putExtra("orderid", order.orderid);
		intent.putExtra("order", order);
		context.startActivity(intent);
	}

	public static void startGoodsOrderdetailActivity(Order order,Context context) {
		Intent intent= new Intent(context,
				GoodsOrderdetailActivity.class);
		intent.putExtra("orderid", order.orderid);
		intent.putExtra("order", order);
		context.startActivity(intent);
	}
	
	public static void startShareActivity(Context cxt) {
		Intent newintent = new Intent();
		newintent.setClass(cxt, ShareActivity.class);
		cxt.startActivity(newintent);
	}
	/**
	 * The cancel, evaluation and address launchers that follow copy the caller's extras into the
	 * new intent and change only the target class.
	 */
	public static void startCancelOrderActivity(Context cxt, Intent data) {
		Intent newintent = new Intent(data);
		newintent.setClass(cxt, CancelOrderActivity.class);
		cxt.startActivity(newintent);
	}
	public static void startThreeCancelOrderActivity(Context cxt, Intent data) {
		Intent newintent = new Intent(data);
		newintent.setClass(cxt, ThreeServiceCancelOrderActivity.class);
		cxt.startActivity(newintent);
	}
	public static void startCarCancelOrderActivity(Context cxt, Intent data) {
		Intent newintent = new Intent(data);
		newintent.setClass(cxt, CarServiceCancelOrderActivity.class);
		cxt.startActivity(newintent);
	}

	public static void startPinjiaActivity(Context cxt, Intent data) {
		Intent newintent = new Intent(data);
		newintent.setClass(cxt, PingjiaOrderActivity.class);
		cxt.startActivity(newintent);
	}

	/**
	 * Takes a concrete OrderDetailActivity, so the evaluation result goes back to that screen
	 * under requestcode.
	 */
	public static void startPinjiaActivityForResult(OrderDetailActivity context,
			Intent data,int requestcode) {
		Intent newintent = new Intent(data);
		newintent.setClass(context, PingjiaOrderActivity.class);
		context.startActivityForResult(newintent, requestcode);
	}	
	public static void startCarPinjiaActivityForResult(CarOrderdetailActivity context,
			Intent data,int requestcode) {
		Intent newintent = new Intent(data);
		newintent.setClass(context, CarPingjiaOrderActivity.class);
		context.startActivityForResult(newintent, requestcode);
	}	
	public static void startThreePinjiaActivityForResult(ThreeOrderdetailActivity context,
			Intent data,int requestcode) {
		Intent newintent = new Intent(data);
		newintent.setClass(context, ThreePingjiaOrderActivity.class);
		context.startActivityForResult(newintent, requestcode);
	}
	
	public static void startAddresslistActivity(Context cxt) {
		Intent newintent = new Intent();
		newintent.setClass(cxt, AddresslistActivity.class);
		cxt.startActivity(newintent);
	}
	
	/**
	 * Only statusremark is shown; the text comes from the server remark and is not derived from a
	 * status code.
	 */
	public static void refreshStatUi(TextView tv_status, String orderstatus,String statusremark) {
		tv_status.setText(statusremark);
	}
	
	/**
	 * Integer.valueOf throws NumberFormatException for null or non-numeric text. Codes -1 to 4 and
	 * 6 to 8 make the button visible. Any other code, such as 5, leaves its visibility unchanged.
	 */
	public static void setButtonStat(Button viewstatus,
			String orderstatus){
		int stat=Integer.valueOf(orderstatus);
		switch (stat) {
		case -1:
		case 0:
		case 1:
			viewstatus.setVisibility(View.VISIBLE);
			break;
		case 2:
			viewstatus.setVisibility(View.VISIBLE);
			break;
		case 3:
			viewstatus.setVisibility(View.VISIBLE);
			break;
		case 4:
			viewstatus.setVisibility(View.VISIBLE);
			break;
		case 6:
			viewstatus.setVisibility(View.VISIBLE);
			break;
		case 7:
			viewstatus.setVisibility(View.VISIBLE);
			break;
		case 8:
			viewstatus.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Codes 0 and 1 set only the text, so a colour set earlier on the same TextView stays. Only 2
	 * and 3 set green or red. Any other key changes nothing.
	 */
	public static void refreshoPushMsgStat(TextView tv_stat, int key) {
		switch (key) {
		case 0:
			tv_stat.setText("未读");
			break;
		case 1:
			tv_stat.setText("已读");
			break;
		case 2:
			tv_stat.setText("已接");
			tv_stat.setTextColor(Color.GREEN);
			break;
		case 3:
			tv_stat.setText("未接");
			tv_stat.setTextColor(Color.RED);
			break;
		default:
			break;
		}
	}
	
	public static void startChangePwdActivity(Context context) {
		Intent intent = new Intent(context, ChangePwdActivity.class);
		context.startActivity(intent);
	}

	/**
	 * The request code tells the result apart: 1235 when an existing entry is passed for viewing,
	 * 1234 when it is null (adding). The extra keys are literal strings that AddAddressActivity
	 * must read with exactly the same text.
	 */
	public static void startAddAddressActivity(AddresslistActivity context,int startType,AddressEntry addressentry) {
		Intent intent = new Intent(context, AddAddressActivity.class);
		intent.putExtra("添加或查看详情", startType);
		if(addressentry!=null){
			intent.putExtra("地址实体", addressentry);
			context.startActivityForResult(intent,
					1235);
		}else{
			context.startActivityForResult(intent,
					1234);
		}
	}

	public static void startPushMessageActivity(Context context) {
		Intent intent = new Intent(context, PushMessageActivity.class);
		context.startActivity(intent);
	}

	public static void startTucaoctivity(Context context, String from,String listtype) {
		Intent intent = new Intent(context, TucaoActivity.class);
		intent.putExtra("from", from);
		intent.putExtra("listtype", listtype);
		context.startActivity(intent);
	}
	
	public static void startQiandaoActivity(Context context,String score) {
		Intent intent = new Intent(context, QianDaoActivity.class);
		intent.putExtra("score", score);
		context.startActivity(intent);
	}

	public static void startInviteActivity(Context context) {
		Intent intent = new Intent(context, InviteActivity.class);
		context.startActivity(intent);
	}

	public static void startScoreInfoActivity(Context context,String score) {
		Intent intent = new Intent(context, ScoreInfoActivity.class);
		intent.putExtra("score", score);
		context.startActivity(intent);
	}
	
	public static void startScorelistActivity(Context context) {
		Intent intent = new Intent(context, ScorelistActivity.class);
		context.startActivity(intent);
	}
	
	public static void startRegistActivity(Context context) {
		Intent intent = new Intent(context, RegistActivity.class);
		context.startActivity(intent);
	}
	public static void startFogetPwdActivity(Context context) {
		Intent intent = new Intent(context, FogetPwdActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * Checks the fields in order and stops at the first one that is blank after trimming, so only
	 * that field gets focus. For example, given (name="a", phone="  ", addr="") it returns false
	 * and focuses phone, and addr is not checked. With no arguments it returns true.
	 */
	public static boolean checkInput(ClearableEditText... editTexts) {
		boolean isOk = true;
		for (ClearableEditText clearableEditText : editTexts) {
			String info = clearableEditText.getText().toString().trim();
			if (TextUtils.isEmpty(info)) {
				isOk = false;
				clearableEditText.requestFocus();
				break;
			}
		}
		return isOk;
	}
	
	public static void setPayStat(TextView order_pay_result_info, String paystatus) {
		// Parses the same way as setButtonStat. 0 and 1 set the text; other values leave the view
		// unchanged.
		int stat=Integer.valueOf(paystatus);
		switch (stat) {
		case 0:
			order_pay_result_info.setText("未支付");
			break;
		case 1:
			order_pay_result_info.setText("已支付");
			break;
		default:
			break;
		}
	}
	public static void startTraceActvity(Context context,String orderid) {
		String token = YxhdCustomApp.getApp().getMyAccountManager().getToken();
		String usermobile = YxhdCustomApp.getApp().getMyAccountManager()
				.getUsername();
		// The tracking page is loaded over plain http on port 9001 of SysConfig.fixedHost(). Order
		// id, username and token are concatenated into the query as they are, with no URL
		// encoding.
		String uri = "http://" + SysConfig.fixedHost() + ":9001/ordertrack/ordertrack.html"+"?orderid="+orderid+"&usermobile="+usermobile+"&"+"token"+"="+token;
		Intent intent = new Intent(context,
				HuodongWebViewActivity.class);
		intent.putExtra("web_url", uri);
		intent.putExtra("title", "订单跟踪");
		context.startActivity(intent);
	}
	public static void startThreeTraceActvity(Context context,String orderid) {
		String token = YxhdCustomApp.getApp().getMyAccountManager().getToken();
		String usermobile = YxhdCustomApp.getApp().getMyAccountManager()
				.getUsername();
		// Differs from startTraceActvity only by the leading ordertype=2 parameter.
		String uri = "http://" + SysConfig.fixedHost() + ":9001/ordertrack/ordertrack.html"+"?ordertype=2"+"&orderid="+orderid+"&usermobile="+usermobile+"&"+"token"+"="+token;
		Intent intent = new Intent(context,
				HuodongWebViewActivity.class);
		intent.putExtra("web_url", uri);
		intent.putExtra("title", "订单跟踪");
		context.startActivity(intent);
	}

	public static void startSendTucaoActivity(TucaoActivity context) {
		Intent intent = new Intent(context, SendTucaoActivity.class);
		// SendTucaoActivity's result comes back to TucaoActivity under request code 10586.
		context.startActivityForResult(intent, 10586);
	}

	public static void startGuideActivity(Context context) {
		// The use count is set to 1 before the guide opens, so it is recorded even if the guide is
		// then left early.
		YxhdCustomApp.getApp().getMyAccountManager().setUseCount(1);
		Intent intent = new Intent(context, GuideActivity.class);
		context.startActivity(intent);
	}

	public static void starChongzhiActivity(MyProfileActivity context) {
		Intent intent = new Intent(context, ChongzhiActivity.class);
		context.startActivity(intent);
		
	}

	public static void startFriendListActivity(
			HuodongWebViewActivity huodongWebViewActivity, String listid) {
		Intent intent = new Intent(huodongWebViewActivity, FriendListActivity.class);
		intent.putExtra("listid", listid);
		huodongWebViewActivity.startActivity(intent);
	}

	/**
	 * All six values travel as string extras, including the amounts, so ChongzhiReviewActivity
	 * gets them as text and must parse any amount itself.
	 */
	public static void startChongzhiReviewActivity(Context context,String id, String name,
			String remark, String imgurl,String payamt,String presentamt) {

		Intent intent = new Intent(context, ChongzhiReviewActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("name", name);
		intent.putExtra("remark", remark);
		intent.putExtra("imgurl", imgurl);
		intent.putExtra("payamt", payamt);
		intent.putExtra("presentamt", presentamt);
		context.startActivity(intent);
		
	}

	public static void starYijiarenActivity(Context context) {
		Intent intent = new Intent(context, YijiarenActivity.class);
		context.startActivity(intent);
		
	}

	public static void starAskqActivity(Context context) {
		Intent intent = new Intent(context, AskqAcivity.class);
		context.startActivity(intent);
		
	}

	public static void starOrderListActivity(Context context) {
		Intent intent = new Intent(context, MyOrderListActivity.class);
		context.startActivity(intent);
		
	}

	public static void startJikalistActivity(Context context) {
		Intent intent = new Intent(context, JikaListActivity.class);
		context.startActivity(intent);
		
	}
	public static void startRecycleActivity(Context context,String orderid) {
		Intent intent = new Intent(context, RecycleOrderActivity.class);
		intent.putExtra("orderid", orderid);
		context.startActivity(intent);
	}

	/**
	 * Converts one level only. Every value is stored through optString, so numbers, booleans and
	 * nested objects or arrays become their string form. For example, {"a":1,"b":{"c":2}} becomes
	 * a -> "1" and b -> "{\"c\":2}".
	 */
	public static Map<String, Object> JSONToMap(JSONObject json) {
		Iterator<?> it = json.keys();
		Map<String, Object> map = new HashMap<String, Object>();
		while (it.hasNext()) {
			// org.json returns its keys as Strings, so this cast holds for any JSONObject.
			String x = (String) it.next();
			map.put(x, json.optString(x));
		}
		return map;
	}

	public static void startMyOrderActivity(Context myProfileActivity) {
		Intent intent = new Intent(myProfileActivity, MyOrderListActivity.class);
		myProfileActivity.startActivity(intent);
	}

	public static void startGoodsOrderActivity(Context myProfileActivity) {
		Intent intent = new Intent(myProfileActivity, MyOrderListActivity.class);
		// Opens the same list screen as startMyOrderActivity; only the "from" value "goods" tells
		// the two apart.
		intent.putExtra("from", "goods");
		myProfileActivity.startActivity(intent);
	}

	public static void startAreaSelectActivity(Context splashActivity) {
		Intent intent = new Intent(splashActivity, AreaSelectActivity.class);
		splashActivity.startActivity(intent);
	}
	public static void startAreaSelectActivity(Context splashActivity,Intent locintent) {
		// Copies the caller's location intent so its extras reach AreaSelectActivity; only the
		// class is replaced.
		Intent intent = new Intent(locintent);
		intent.setClass(splashActivity, AreaSelectActivity.class);
		splashActivity.startActivity(intent);
	}

	public static void startJqInfoActivity(Context context) {
		Intent intent = new Intent(context, JQuanChooseActivity.class);
		context.startActivity(intent);
		
	}

	public static void startHskpCardActivity(Context context) {
		Intent intent = new Intent(context, HskpCardActivity.class);
		context.startActivity(intent);

		
	}
}

/*
 * Keeps the signed-in user's account data and several app flags in the default shared preferences,
 * behind one lazily created shared instance. The login and refresh methods copy fields from a
 * server JSON response into preferences. The many getters read those fields back with fixed
 * defaults, so each key string must match between the writer and the reader. Sign-in state is only
 * whether a non-empty token is stored. A silent refresh fetches the user info over HTTP, rewrites
 * the stored fields and then notifies the Observable's observers with the raw JSON.
 */
package com.landeno.customclient;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.h.app.base.Logger;
import com.h.app.base.YxhdHttpImpl;
import com.h.app.base.YxhdJsonHttpResponse;
import com.h.app.ui.LoginActivity;
import com.h.app.util.UIUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.Calendar;
import java.util.Locale;
import java.util.Observable;

import org.apache.http.Header;
import org.json.JSONObject;

public class MyAccountManager extends Observable {
    private final static String TAG = "MyAccountManager";
    /**
     * One client is created per instance and reused for every silent refresh request.
     */
    private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
    /**
     * Assigned once in the constructor; every getter and setter reads or writes this store.
     */
    private SharedPreferences preferences;

    public void reload() {
    }

    /**
     * Only the token decides the result, so any non-empty stored token counts as signed in.
     */
    public boolean isLogin() {
        String token = preferences.getString("token", "");
        String username = preferences.getString("username", ""); //手机号码
        if (TextUtils.isEmpty(token)) return false;
        return true;
    }

    public String getToken() {
        return preferences.getString("token", "");
    }

    public String getUsername() {
        return preferences.getString("username", "");
    } //手机号码


    public String getName() {
        return preferences.getString("name", "");
    }

    public String getUsermobile() {
        return preferences.getString("username", "");
    }

    /**
     * 清除token信息
     */
    public void cleanToken() {
        // Only the token is blanked; name, amounts and order fields stay, so the getters still
        // return the last user's data.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("token", "");
        editor.commit();
    }

    public String getCity() {
        return preferences.getString("city", "");
    }

    public int getCityID() {
        // Returns 1 when no city id has ever been stored.
        return preferences.getInt("cityid", 1);
    }

    private static MyAccountManager sMyAccountManager = null;
    private Context context;

    private MyAccountManager(Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context;
    }

    /**
     * Synchronized so that concurrent first calls create just one instance; later calls ignore
     * their context argument and keep the first caller's.
     */
    public synchronized static MyAccountManager getInstance(Context context) {
        if (sMyAccountManager == null) {
            sMyAccountManager = new MyAccountManager(context);
        }

        return sMyAccountManager;
    }

    //进入登入流程
    public static void startLoginFlow(Context context, Intent target) {
        Intent login = new Intent(context, LoginActivity.class);
        // The context may not be an Activity, and starting an activity from a non-activity context
        // requires the new-task flag.
        login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(login);
    }

    //登入成功  保存用户信息
    public void loginSucess(JSONObject jsonResponse, String username, String pwd) {
        // Missing keys fall back to the given defaults, for example userstatus 2, gender 1, score
        // "0" and amounts "0.00".
        String responseUsername = jsonResponse.optString("username", "");
        String contactmobile = jsonResponse.optString("contactmobile", "");
        String token = jsonResponse.optString("token", "");
        int userstatus = jsonResponse.optInt("userstatus", 2);
        String address = jsonResponse.optString("address", "");
        String email = jsonResponse.optString("email", "");
        String name = jsonResponse.optString("name", "");
        String score = jsonResponse.optString("score", "0");
        String couponcount = jsonResponse.optString("couponcount", "0");
        // optInt without a default yields 0 when the key is absent or not numeric, so grade and
        // cityid become 0.
        int grade = jsonResponse.optInt("grade");
        String graderemarkurl = jsonResponse.optString("graderemarkurl", "");
        String graderemark = jsonResponse.optString("graderemark", "");

        // optString without a default returns an empty string for an absent key.
        String ordercity = jsonResponse.optString("ordercity");
        String orderarea = jsonResponse.optString("orderarea");
        String orderaddress = jsonResponse.optString("orderaddress");
        String ordermobile = jsonResponse.optString("ordermobile");
        String ordername = jsonResponse.optString("ordername");
        int unread_answerreply = jsonResponse.optInt("unread_answerreply", 0);

        int ismillionfamily = jsonResponse.optInt("ismillionfamily", 0);
        int gender = jsonResponse.optInt("gender", 1);//性别  //1 男 2 女

        String city = jsonResponse.optString("city");
        int cityid = jsonResponse.optInt("cityid");

        String accamt = jsonResponse.optString("accamt", "0.00");
        String uniamt = jsonResponse.optString("uniamt", "0.00");

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("grade", grade);
        editor.putString("graderemarkurl", graderemarkurl);
        editor.putString("graderemark", graderemark);
        editor.putString("couponcount", couponcount);
        editor.putString("username", responseUsername);
        editor.putString("orderarea", orderarea);
        editor.putString("ordercity", ordercity);
        editor.putString("orderaddress", orderaddress);
        editor.putString("ordermobile", ordermobile);
        editor.putString("ordername", ordername);
        // The editor keeps the last value put for a key, so the stored username is this argument,
        // not the response's username written earlier.
        editor.putString("username", username);
        editor.putString("contactmobile", contactmobile);
        editor.putString("token", token);
        editor.putString("address", address);
        editor.putString("email", email);
        editor.putString("name", name);
        editor.putString("score", score);
        editor.putInt("userstatus", userstatus);
        editor.putInt("gender", gender);

        editor.putInt("ismillionfamily", ismillionfamily);
        editor.putInt("unread_answerreply", unread_answerreply);

        editor.putString("accamt", accamt);
        editor.putString("uniamt", uniamt);
        editor.putInt("cityid", cityid);
        editor.putString("city", city);

        // commit writes synchronously, so receivers of the broadcast below already see the new
        // token and profile.
        editor.commit();

        //发送登入成功的广播
        Intent loginScuessIntent = new Intent("com.cn.h.yxhd.login.action");
        context.sendBroadcast(loginScuessIntent);

        YxhdCustomApp.getApp().stopPullmsgService();

        // A RuntimeException from the unread-count broadcast is swallowed; the login data is
        // already committed and stays.
        try {
            UIUtils.sendUnreadCountBroadcast(YxhdCustomApp.getApp(), unread_answerreply);
        } catch (RuntimeException e) {
        }
    }

    public void changePwdSucess(JSONObject jsonResponse, String pwd) {
        // Only the token is replaced; a response without a token stores an empty one, after which
        // isLogin returns false.
        String token = jsonResponse.optString("token", "");
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("token", token);
        editor.commit();
    }

    public void logout() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("token", "");
        editor.commit();
    }

    /**
     * Unlike loginSucess, this never touches the username, additionally stores order_totalreduce,
     * and sends no login broadcast.
     */
    public void refrehUserInfon(JSONObject jsonResponse) {
        String contactmobile = jsonResponse.optString("contactmobile", "");
        String token = jsonResponse.optString("token", "");
        int userstatus = jsonResponse.optInt("userstatus", 2);
        String address = jsonResponse.optString("address", "");
        String email = jsonResponse.optString("email", "");
        String name = jsonResponse.optString("name", "");
        String score = jsonResponse.optString("score", "0");
        int gender = jsonResponse.optInt("gender", 1);//性别  //1 男 2 女

        String accamt = jsonResponse.optString("accamt", "0.00");
        String uniamt = jsonResponse.optString("uniamt", "0.00");

        String order_totalreduce = jsonResponse.optString("order_totalreduce", "0.00");
        String couponcount = jsonResponse.optString("couponcount", "0");
        int grade = jsonResponse.optInt("grade");
        String graderemarkurl = jsonResponse.optString("graderemarkurl", "");
        String graderemark = jsonResponse.optString("graderemark", "");
        String ordercity = jsonResponse.optString("ordercity");
        String orderarea = jsonResponse.optString("orderarea");
        String orderaddress = jsonResponse.optString("orderaddress");
        String ordermobile = jsonResponse.optString("ordermobile");
        String ordername = jsonResponse.optString("ordername");
        String city = jsonResponse.optString("city");
        int cityid = jsonResponse.optInt("cityid");
        int unread_answerreply = jsonResponse.optInt("unread_answerreply", 0);

        int ismillionfamily = jsonResponse.optInt("ismillionfamily", 0);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("grade", grade);
        editor.putString("graderemarkurl", graderemarkurl);
        editor.putString("graderemark", graderemark);
        editor.putString("couponcount", couponcount);
        editor.putString("ordercity", ordercity);
        editor.putString("orderarea", orderarea);
        editor.putString("orderaddress", orderaddress);
        editor.putString("ordermobile", ordermobile);
        editor.putString("ordername", ordername);
        editor.putString("contactmobile", contactmobile);
        // The token is always overwritten, so a response missing it signs the user out in effect.
        editor.putString("token", token);
        editor.putString("address", address);
        editor.putString("email", email);
        editor.putString("name", name);
        editor.putString("score", score);
        editor.putInt("userstatus", userstatus);
        editor.putInt("gender", gender);
        editor.putString("accamt", accamt);
        editor.putString("uniamt", uniamt);
        editor.putString("order_totalreduce", order_totalreduce);
        editor.putInt("ismillionfamily", ismillionfamily);
        editor.putInt("unread_answerreply", unread_answerreply);
        editor.putInt("cityid", cityid);
        editor.putString("city", city);
        editor.commit();

        try {
            UIUtils.sendUnreadCountBroadcast(YxhdCustomApp.getApp(), unread_answerreply);
        } catch (RuntimeException e) {
        }
    }

    /**
     * 获取未读通知数
     */
    public int getUnreadReplyCount() {
        // Returns 0 when no count has been stored.
        return preferences.getInt("unread_answerreply", 0);
    }


    /**
     * 设置未读通知数
     */
    public void setUnreadReplyCount(int count) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("unread_answerreply", count);
        editor.commit();
    }

    public String getMiPushId() {
        return preferences.getString("mipush_id", "");
    }

    /**
     * 更新小米推送的registerId
     */
    public void setMiPushId(String miPushId) {

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("mipush_id", miPushId);
        editor.commit();
    }

    public String getJPushId() {
        return preferences.getString("jpush_id", "");
    }

    /**
     * 更新极光推送的registerId
     */
    public void setJPushId(String jpushId) {

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("jpush_id", jpushId);
        editor.commit();
    }

    /**
     * 标记稍后更新
     */
    public void setLaterUpdate(int laterType) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("later", laterType);
        editor.commit();
    }

    /**
     * 是否设置稍后更新
     */
    public boolean isLaterUpdate() {
        // True once any value other than -1 has been stored, whatever the type passed to
        // setLaterUpdate.
        return preferences.getInt("later", -1) != -1;
    }


    public String getUniamt() {
        // The "0" default applies only if the key was never written; login and refresh store
        // "0.00" for a missing amount.
        return preferences.getString("uniamt", "0");
    }

    public String getAccamt() {
        return preferences.getString("accamt", "0");
    }

    public String getOrderReduce() {
        return preferences.getString("order_totalreduce", "0");
    }

    /**
     * 获取优惠券的数量
     */
    public String getCouponcount() {
        return preferences.getString("couponcount", "0");
    }

    /**
     * 记录最近弹出的公告及弹出时间
     */
    public void setShowAppNotice(String barId) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("recentshownotice", barId);
        // Stored as a decimal string of epoch milliseconds, which canShowAppNotice parses back
        // with Long.valueOf.
        String timeMillis = Calendar.getInstance().getTimeInMillis() + "";
        editor.putString("recentshownoticetime", timeMillis);
        editor.commit();
    }

    /**
     * 是否可以弹出公告对话窗口
     */
    public boolean canShowAppNotice(String barId) {
        // A different notice id may show at once; the same id shows again only after more than an
        // hour, for example id "5" stored 1,000 ms ago gives false.
        try {
            String timeString = preferences.getString("recentshownoticetime", "0");
            String recentString = preferences.getString("recentshownotice", "0");
            // Ids are compared ignoring case, so "A1" and "a1" count as the same notice.
            if (barId != null && !barId.equalsIgnoreCase(recentString)) {
                return true;
            } else if (barId != null && barId.equalsIgnoreCase(recentString)) {
                //超过1个小时 执行
                long minus = Calendar.getInstance().getTimeInMillis() - Long.valueOf(timeString);
                // 1000*60*60 is 3,600,000 ms; the absolute value makes a clock moved backwards by
                // over an hour also allow showing.
                if (Math.abs(minus) > 1000 * 60 * 60) {
                    return true;
                }
            }
        } catch (Exception ex) {
        }

        // Reached for a null id, a repeat within the hour, or an unparseable stored time, whose
        // exception is swallowed above.
        return false;
    }


    public void setAccamt(String accamt) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("accamt", accamt);
        editor.commit();
    }

    public void setUniamt(String uniamt) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("uniamt", uniamt);
        editor.commit();
    }

    public void setCouponcount(String couponcount) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("couponcount", couponcount);
        editor.commit();
    }


    public boolean isEjiaPeople() {
        // Only a stored value of exactly 1 yields true; 0, 2 or any other value yields false.
        int ejia = preferences.getInt("ismillionfamily", 0);
        if (ejia == 0) {
            return false;
        } else {
            if (ejia == 1) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 获取用户积分
     */
    public String getScore() {
        return preferences.getString("score", "0");
    }


    public String getOrdercity() {
        return preferences.getString("ordercity", "");
    }

    public String getOrderarea() {
        return preferences.getString("orderarea", "");
    }

    public void setOrderarea(String orderarea) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("orderarea", orderarea);
        editor.commit();
    }

    public void setOrderaddress(String orderaddress) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("orderaddress", orderaddress);
        editor.commit();
    }

    public void setShowBindPickupTime(String time) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("showbindpickuptime", time);
        editor.commit();
    }

    public String getShowBindPickupTime() {
        return preferences.getString("showbindpickuptime", "");
    }

    public void setShowNotifyTime(String time) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("shownotifytime", time);
        editor.commit();
    }

    public String getShowNotifyTime() {
        return preferences.getString("shownotifytime", "");
    }

    public void setOrdermobile(String ordermobile) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("ordermobile", ordermobile);
        editor.commit();
    }

    public void setOrdername(String ordername) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("ordername", ordername);
        editor.commit();
    }


    public String getOrderaddress() {
        return preferences.getString("orderaddress", "");
    }

    public String getOrdermobile() {
        return preferences.getString("ordermobile", "");
    }

    public String getOrdername() {
        return preferences.getString("ordername", "");
    }

    /**
     * 静默刷新用户信息，成功后通知观察者
     */
    public void loadUserInfoSilent() {
        Logger.e(TAG, "loadUserInfoSilent------------");

        RequestParams params = new RequestParams();
        YxhdJsonHttpResponse call = new YxhdJsonHttpResponse() {

            @Override
            public void onSucessTrue(int errorno, Header[] header, JSONObject jsonObject) {
                Logger.e(TAG, "-----------------" + jsonObject.toString());
                // Stored values are rewritten before observers are told, so observers that read
                // preferences see the fresh data.
                YxhdCustomApp.getApp().getMyAccountManager().refrehUserInfon(jsonObject);

                // Observable.notifyObservers does nothing unless setChanged was called first, and
                // it clears the flag afterwards.
                setChanged();
                notifyObservers(jsonObject);
            }

            @Override
            public void onSucessFalse(int errorno, Header[] header, JSONObject jsonObject) {
                // On a false result the response is only logged; stored data and observers are
                // left untouched.
                Logger.i(TAG, jsonObject.toString());
            }
        };

        // The request carries no parameters; the callback above runs when the response arrives.
        YxhdHttpImpl.C3_custom(context, asyncHttpClient, params, call);
    }

    public int isFirstUse() {
        // Returns the stored use count, 0 if setUseCount was never called.
        return preferences.getInt("useCount", 0);
    }

    public void setUseCount(int count) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("useCount", count);
        editor.commit();
    }

    //设置今天签到
    public void setTodayQindao() {
        Calendar mydate = Calendar.getInstance(Locale.CHINA);//获取时间
        // Only the day of the year is kept, for example 45 for 14 February.
        int dayOfyear = mydate.get(Calendar.DAY_OF_YEAR);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("qiandaoday", dayOfyear);
        editor.commit();
    }

    //检查今天是否签到过
    public boolean isAlreadyToadyQian() {
        int dayOfyear = Calendar.getInstance(Locale.CHINA).get(Calendar.DAY_OF_YEAR);
        // The default 0 never equals a day of the year, which runs from 1 to 366, so before the
        // first sign-in this returns false.
        int signday = preferences.getInt("qiandaoday", 0);
        // Only the day number is compared, so a stored 45 matches day 45 of any year.
        if (dayOfyear == signday) {
            return true;
        } else {
            return false;
        }
    }

    public void setYijiaPeople(int joinType) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("ismillionfamily", joinType);
        editor.commit();
    }

    public void updateInsatllOrUpdateFlag() {
        SharedPreferences.Editor editor = preferences.edit();
        // This constant must equal the one in isInstallOrUpdate, or the flag never clears.
        editor.putInt("verCode", 77);
        editor.commit();
    }

    public boolean isInstallOrUpdate() {
        int versonCode = 77;
        int verCode = preferences.getInt("verCode", -1);
        // The missing key gives -1, so 77 > -1 is true on first run; after
        // updateInsatllOrUpdateFlag stores 77, 77 > 77 is false.
        if (versonCode > verCode) {
            //升级 和 安装应用
            return true;
        } else {
            return false;
        }
    }
}

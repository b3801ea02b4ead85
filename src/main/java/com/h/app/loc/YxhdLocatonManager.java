/*
 * Wraps a location SDK client that produces location fixes and keeps the most recent valid one in
 * a static field. The constructor registers a Ydlocationlistener and applies high-accuracy
 * options. Callers start the client or request a fix. The listener discards fixes whose latitude
 * prints as Double.MIN_VALUE or 0.0, stores any other fix, notifies Observable observers and then
 * stops the client. Each start therefore yields at most one accepted fix before the client stops.
 * getLastestLocaiont exposes that shared fix, and UploadLocatonService reads it for its periodic
 * uploads.
 */
package com.h.app.loc;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.h.app.base.Logger;
import com.loopj.android.http.AsyncHttpClient;

import java.util.Observable;

public class YxhdLocatonManager {
	public static final String TAG="YxhdLocatonManager";
	/**
	 * Lazily created instance; getInstance keeps the Context from the first call for the object's
	 * lifetime.
	 */
	public static YxhdLocatonManager sYxhdLocatonManager = null;
    private LocationClient client;
    private Ydlocationlistener locationListener;//回调函数
    private int SPAN_INTERVAL = 3000;  

    private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

    private Context context;

    /**
     * The listener is registered before setOption, and the scan span is set to 5000 ms.
     */
    public YxhdLocatonManager(Context context){
        client = new LocationClient(context);
        this.context = context;
        locationListener = new Ydlocationlistener(this);
        client.registerLocationListener(locationListener);
        setOption(5000);
    }

    public Ydlocationlistener getLocationListener(){
        return this.locationListener;
    }

    /**
     * 获取BaiduLocationClient对象
     * @return
     */
    public LocationClient getLoctionClient(){
        return client ;
    }

    /**
     * Synchronized so that concurrent first calls cannot create two clients.
     */
    public static synchronized YxhdLocatonManager getInstance(Context context){
        if(sYxhdLocatonManager == null){
            sYxhdLocatonManager = new YxhdLocatonManager(context);
        }
        return sYxhdLocatonManager;
    }

    /**
     * Starts the client first and only asks for a fix once isStarted reports true.
     */
    public void requestLocation(){
        client.start();
        if(client.isStarted()){
            client.requestLocation();
        }
    }
    public void start(){
        if(client != null) {
            client.start();
        }
    }

    public void stop(){
        if(client != null) {
            client.stop();
        }
    }


    /**
     * Options take effect through setLocOption; the span is in milliseconds, so 5000 means a
     * request every 5 seconds while the client runs. Coordinates come back as bd09ll instead of
     * the default gcj02.
     */
    protected void setOption(int span){
            LocationClient client = getLoctionClient();
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
            option.setOpenGps(true);//打开Gps
            option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度,默认值gcj02
            option.disableCache(true);
            option.setScanSpan(span);// 设置发起定位请求的间隔时间（毫秒）
            option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
            option.setNeedDeviceDirect(true);// 返回的定位结果包含手机机头的方向
            option.setIsNeedLocationDescribe(true);//获取地址信息描述
            client.setLocOption(option);

    }

    /**
     * Static, so it is shared by every instance and is written only by the listener; it stays null
     * until the first accepted fix.
     */
    public static BDLocation  lastestLocaiont;


    public BDLocation getLastestLocaiont(){
        return lastestLocaiont;
    }

    //百度监听器
    public static class Ydlocationlistener extends Observable implements BDLocationListener{
        /**
         * Holds the owning manager, not an Android Context, so the listener can stop it after a
         * fix.
         */
        private YxhdLocatonManager context;

        public Ydlocationlistener(YxhdLocatonManager context){
            this.context = context;
        }

        @Override
        public void onReceiveLocation(BDLocation location) {
            StringBuffer sb = new StringBuffer(256);
            if (location != null) {
                // Latitude is checked through its string form: "4.9E-324" is how Double.MIN_VALUE
                // prints, and "0.0" is zero, and either one means the fix is dropped without
                // notifying.
                if("4.9E-324".equals(location.getLatitude()+"") || "0.0".equals(location.getLatitude()+"")){
                    return;
                }

                lastestLocaiont = location;

                sb.append("time : ");
                sb.append(location.getTime());
                sb.append("-- 获取详细地址信息:");
                sb.append(location.getAddrStr());
                sb.append("-- 获取城市:");
                sb.append(location.getCity());
                sb.append("-- 获取城市编码:");
                sb.append(location.getCityCode());
                sb.append("-- 获取区/县信息:");
                sb.append(location.getDistrict());
                sb.append("-- 获取省份: ");
                sb.append(location.getProvince());
                sb.append("-- 获取街道信息: ");
                sb.append(location.getStreet());
                sb.append("-- 获取街道号码: ");
                sb.append(location.getStreetNumber());
                sb.append("-- 获取楼层信息,仅室内定位时有效 : ");
                sb.append(location.getFloor());
                sb.append("-- 获取定位精度: ");
                sb.append(location.getRadius());
                sb.append("-- 获取经度坐标 : ");
                sb.append(location.getLongitude());
                sb.append("-- 获取纬度坐标 : ");
                sb.append(location.getLatitude());
                sb.append("-");
                sb.append("  获取定位类型: 参考 定位结果描述 相关的字段 : ");
                sb.append(location.getLocType());
                sb.append("-- 获取手机当前的方向:");
                sb.append(location.getDirection());
                // setChanged is required before notifyObservers, otherwise Observable delivers
                // nothing.
                setChanged();
                notifyObservers(location);
                Logger.i(YxhdLocatonManager.TAG,sb.toString());
                // Stopping after the first accepted fix means a new start or requestLocation is
                // needed for the next one.
                context.stop();
            } else {
                sb.append("location  = null");
            }

        }
    }


}

/*
 * Single process-wide holder for the area manager, the app config, a temporary key-value map and
 * two settings kept in the default shared preferences. The default area is loaded from preferences
 * when the instance is built and is written back on each setDefaultSArea. A separate stored flag
 * records whether the pick-up prompt has been turned off.
 */
package com.landeno.customclient;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.h.app.base.AppHConfig;
import com.h.app.model.AreaManger;
import com.h.app.model.SArea;

import java.util.HashMap;

public class CoreManager {
	
	private HashMap<String,Object> tmpData = new HashMap<String,Object>();
	
	private AreaManger areaManger;
	
	
	private SArea defaultSArea = new SArea();
	private static CoreManager instance;
	private AppHConfig sAppHConfig;
	private Context context;
	private SharedPreferences  preferences;

	private CoreManager(Context context) {
		this.context = context;
		this.areaManger = AreaManger.getInsance();
		this.sAppHConfig = AppHConfig.getInstance(this.context);
		this.preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
		
		// 加载默认的SArea
		loadlocalCfg();
	}
	
	
	public  void loadlocalCfg() {
		// With nothing saved, the name is empty and the id is 0, so isValiateSArea returns false
		// until an area is set.
		String defSArea = preferences.getString("defSArea", "");
		int cityid = preferences.getInt("defcityid", 0);
		defaultSArea  = new SArea();
		defaultSArea.areaid = cityid;
		defaultSArea.areaName = defSArea;
	
	}
	
	public boolean isValiateSArea(){
		return defaultSArea!=null&&!TextUtils.isEmpty(defaultSArea.areaName);
	}
	
	public SArea getDefaultSArea() {
		return defaultSArea;
	}

	/**
	 * The area must not be null, because saveSarea reads its fields. commit writes the preferences
	 * synchronously.
	 */
	public void setDefaultSArea(SArea  defaultSArea) {
		this.defaultSArea = defaultSArea;
		saveSarea(defaultSArea);
	}
	
	private void saveSarea(SArea  sarea) {

		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("defSArea", sarea.areaName);
		edit.putInt("defcityid", sarea.areaid);
		edit.commit();
	}
	
	/**
	 * The context passed on the first call is kept for the life of the instance, and contexts
	 * passed on later calls are ignored.
	 */
	public static synchronized CoreManager getInstance(Context context) {
		if (instance == null) {
			instance = new CoreManager(context);
		}

		return instance;
	}

	public AreaManger getAreaManger() {
		return areaManger;
	}
	
	public AppHConfig getAppHConfig() {
		return sAppHConfig;
	}
	
	
	public void addTmpData(String key,Object object){
		tmpData.put(key, object);
	}
	/**
	 * Entries stay until they are overwritten, and an unknown key returns null.
	 */
	public Object getTmoData(String key){
		return tmpData.get(key);
	}
	
	/**
	 * Returns true until setUnShowPickUp stores the marker value, and false after that.
	 */
	public Boolean getShowPickUp(){
		String showPick = preferences.getString("showPick", "");
		if(showPick!=null&&showPick.equals("showPick")){
			return false;
		}
		return true;
	}
	public void setUnShowPickUp(){
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("showPick", "showPick");
		edit.commit();
	}
	
}

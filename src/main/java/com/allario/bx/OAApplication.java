/*
 * Keeps process-wide state: default shared preferences, a download map, a map of selected users
 * keyed by user id, and a list of open activities. onCreate builds the maps and stores this
 * instance in the static fields that getInstance reads, so these members work only after the
 * framework has created the application. exitApp finishes every tracked activity and then ends the
 * process.
 */
package com.allario.bx;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.allario.bx.model.UserInfo;
import com.allario.bx.util.LogHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class OAApplication extends Application {
	private static int soundid = 0;
	private List<Activity> activities = new LinkedList<Activity>();
	public static HashMap<String, String> downLoadFile;

	/**
	 * A user whose id is already present replaces the earlier entry; before onCreate the map is
	 * null and the call does nothing.
	 */
	public void addSelUserInfo(UserInfo userInfo){
		Log.i("coder", "添加一个已选的用户");
		if (selectedUserInfos!=null) {
			this.selectedUserInfos.put(userInfo.getUserId(), userInfo);
		}
	}
	public void removeSelUserInfo(UserInfo userInfo){
		if (selectedUserInfos!=null) {
			this.selectedUserInfos.remove(userInfo.getUserId());
		}
	}
	public Map<String, UserInfo> getSelectedUserInfos(){
		return this.selectedUserInfos;
	}
	/**
	 * Unlike add and remove this has no null check, so onCreate must have run first.
	 */
	public void clearSelectedUserInfos(){
		this.selectedUserInfos.clear();
	}
	private Map<String, UserInfo> selectedUserInfos;
	public void onCreate() {
		mprefs = PreferenceManager.getDefaultSharedPreferences(this);
		downLoadFile = new HashMap<String, String>();
		selectedUserInfos = new HashMap<String, UserInfo>();

		application = this;
		mDemoApp = this;
		super.onCreate();
	}
	static OAApplication mDemoApp;

	/**
	 * Returns the instance stored by onCreate; if called earlier it builds a plain object whose
	 * onCreate never runs, so its maps stay null.
	 */
	public static synchronized OAApplication getInstance() {
		if (application == null) {
			application = new OAApplication();
		}
		return application;
	}

	public static SharedPreferences mprefs;
	private static OAApplication application;

	/**
	 * Finishing activities are pruned before each add, but the same activity added twice is kept
	 * twice.
	 */
	public void addActivity(Activity a) {
		// 已关闭的activity移出集合，不再占用内存
		for (Iterator<Activity> it = activities.iterator(); it.hasNext();) {
			if (it.next().isFinishing()) {
				it.remove();
			}
		}
		activities.add(a);
	}

	public static int getVerCode(Context context) {
		// Stays -1 when the hard-coded package name cannot be found.
		int verCode = -1;
		try {
			verCode = context.getPackageManager().getPackageInfo(
					"com.allario.bx", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			LogHelper.logToFile(LogHelper.getStackMsg(e));
			LogHelper.upLoadErrorLog();
			Log.e("coder", e.getMessage());
		}
		return verCode;
	}

	public static String getVerName(Context context) {
		String verName = "";
		try {
			verName = context.getPackageManager().getPackageInfo(
					"com.allario.bx", 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("coder", e.getMessage());
			LogHelper.logToFile(LogHelper.getStackMsg(e));
			LogHelper.upLoadErrorLog();
		}
		return verName;
	}

	public void exitApp() {
		try {
			Log.i("coder", "exit all application");
			Log.i("coder", "activities size:" + activities.size());
			for (Activity a : activities) {
				if (!a.isFinishing()) {
					Log.i("coder", a.getClass().getName() + "----");
					a.finish();
				}

			}
		} catch (Exception e) {
			LogHelper.logToFile(LogHelper.getStackMsg(e));
			LogHelper.upLoadErrorLog();
		} finally {
			// The process ends in the finally block even if finishing an activity threw.
			System.exit(0);
		}

	}
}

package com.baidu.mobstat;

import android.content.Context;

/**
 * Stand-in for the analytics SDK (not served by any registry here): it holds only the static
 * methods BaseActivity calls, and each of them does nothing.
 */
public class StatService {

	public static void setAppChannel(String channel) {
	}

	public static void setAppKey(String appKey) {
	}

	public static void setSessionTimeOut(int seconds) {
	}

	public static void setOn(Context context, int flag) {
	}

	public static void setLogSenderDelayed(int seconds) {
	}

	public static void setSendLogStrategy(Context context, SendStrategyEnum strategy, int interval, boolean onlyWifi) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}

/*
 * Reports whether the device has an active network that is currently connected. It checks link
 * state only, not whether any server can be reached.
 */
package com.allario.bx.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 检查网络是否可用(需要ACCESS_NETWORK_STATE权限)
 */
public class CheckNetUtil {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no default network, e.g. in airplane
		// mode, and that counts as unavailable.
		return info != null && info.isConnected();
	}
}

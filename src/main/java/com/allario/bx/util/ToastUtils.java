/*
 * Thin wrappers over Toast.makeText. The overloads differ only in how the text and duration are
 * given, and the two named helpers show fixed string resources.
 */
package com.allario.bx.util;

import android.content.Context;
import android.widget.Toast;

import com.allario.bx.R;

/**
 * 显示提示(Toast), 只在UI线程调用.
 */
public class ToastUtils {

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resId) {
		// Resolves the id to text first, so the resource must be a string.
		Toast.makeText(context, context.getString(resId), Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String text, int duration) {
		// duration is passed straight through, normally Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
		Toast.makeText(context, text, duration).show();
	}

	/**
	 * 网络不可用
	 */
	public static void showNetUnavailingToast(Context context) {
		showToast(context, R.string.network_unavailing);
	}

	/**
	 * 请求出错
	 */
	public static void showRequestErrorToast(Context context) {
		showToast(context, R.string.request_error);
	}
}

/*
 * Keeps at most one indeterminate ProgressDialog in a static field. Every open first closes the
 * current dialog, and close dismisses it and clears the field.
 */
package com.allario.bx.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 全局唯一的等待对话框(不确定进度), 只在UI线程调用; 打开新的之前先关掉旧的.
 */
public class ProgressDialogUtil {

	/**
	 * Static, so a close from any screen dismisses whichever dialog was opened last.
	 */
	private static ProgressDialog progressDialog;

	public static void openProgressDialog(Context context, String title, String message) {
		openProgressDialog(context, title, message, true);
	}

	public static void openProgressDialog(Context context, int titleId, int messageId) {
		openProgressDialog(context, context.getString(titleId), context.getString(messageId), true);
	}

	/**
	 * @param cancelable 是否可以按返回键取消
	 */
	public static void openProgressDialog(Context context, String title, String message, boolean cancelable) {
		// Closing before the null check means a call with a null context still removes the
		// previous dialog.
		closeProgressDialog();
		// 不在TabActivity中时getParent()为null, 此时不显示
		if (context == null) {
			return;
		}
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(cancelable);
		progressDialog.show();
	}

	/**
	 * 没有打开的对话框时什么也不做
	 */
	public static void closeProgressDialog() {
		if (progressDialog != null) {
			// A dialog already dismissed, e.g. with the Back key when cancelable, is not dismissed
			// again, but the field is still cleared.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
		}
	}
}

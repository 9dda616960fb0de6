/*
 * Builds and shows the exit prompt in one call. The class keeps no state afterwards, and
 * confirming hands control to OAApplication.exitApp.
 */
package com.allario.bx.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.allario.bx.OAApplication;

/**
 * 退出确认对话框
 */
public class DialogUtils {

	/**
	 * 确定后退出整个应用, 取消则关闭对话框
	 */
	public static void createExitDialog(Context context) {
		// context must be able to host a dialog, such as a running Activity; an application
		// context cannot show an AlertDialog.
		new AlertDialog.Builder(context).setTitle("提示").setMessage("确定退出吗?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						OAApplication.getInstance().exitApp();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).show();
	}
}

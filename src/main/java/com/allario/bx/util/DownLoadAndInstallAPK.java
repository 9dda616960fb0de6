/*
 * Pairs a context with an apk address. downLoadApk shows progress, fetches the file on a new
 * thread through DownLoadManager, then opens the system package installer for it.
 */
package com.allario.bx.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 下载指定地址的apk并打开安装界面; 与ApplyNoActivity.downLoadApk()相同, 只是地址由调用者给出.
 */
public class DownLoadAndInstallAPK {

	private Context context;

	private String apkUrl;

	public DownLoadAndInstallAPK(Context context, String apkUrl) {
		this.context = context;
		this.apkUrl = apkUrl;
	}

	/**
	 * 在UI线程调用: 显示下载进度框, 在线程中下载, 完成后安装
	 */
	public void downLoadApk() {
		final ProgressDialogEx pd = new ProgressDialogEx(context);
		pd.setTitle("正在下载更新");
		pd.show();
		new Thread() {
			@Override
			public void run() {
				try {
					// getFileFromServer returns null when storage is not mounted. A null file then
					// fails when installApk builds the Uri, and the catch below logs it.
					File file = DownLoadManager.getFileFromServer(apkUrl, pd);
					sleep(1000);
					installApk(file);
					// dismiss is called from the worker thread on both paths, so the dialog closes
					// after either success or failure.
					pd.dismiss(); // 结束掉进度条对话框
				} catch (Exception e) {
					LogHelper.logToFile(LogHelper.getStackMsg(e));
					LogHelper.upLoadErrorLog();
					pd.dismiss();
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void installApk(File file) {
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// Resets the has_import_to_dicdata preference before the installer opens, so the flag is
		// cleared even if the install is then cancelled.
		PreferencesUtils.ClearSharedPreferencesByHasImport(context, "has_import_to_dicdata");
		context.startActivity(intent);
	}
}

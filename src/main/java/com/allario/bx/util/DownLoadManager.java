/*
 * Streams one URL into a file on external storage while pushing size and progress into a
 * ProgressDialogEx. The dialog's maximum and its value use the same kilobyte unit.
 */
package com.allario.bx.util;

import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件(如新版本apk)到SD卡根目录, 进度以KB显示在ProgressDialogEx中; 在工作线程调用.
 */
public class DownLoadManager {

	/**
	 * SD卡不可用时返回null
	 */
	public static File getFileFromServer(String path, ProgressDialogEx pd) throws Exception {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return null;
		}
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5000);
		// 获取文件大小
		pd.setProgressMax(conn.getContentLength() / 1024);
		InputStream is = conn.getInputStream();
		// The file name is everything after the URL's last slash, query string included. An
		// existing file of that name is overwritten.
		File file = new File(Environment.getExternalStorageDirectory(), path.substring(path.lastIndexOf("/") + 1));
		FileOutputStream fos = new FileOutputStream(file);
		BufferedInputStream bis = new BufferedInputStream(is);
		byte[] buffer = new byte[1024];
		int len;
		int total = 0;
		while ((len = bis.read(buffer)) != -1) {
			fos.write(buffer, 0, len);
			// total counts the bytes received so far, and only whole kilobytes are reported, e.g.
			// 1500 bytes shows as 1.
			total += len;
			// 当前下载量
			pd.setProgressValue(total / 1024);
		}
		fos.close();
		bis.close();
		is.close();
		return file;
	}
}

package com.allario.bx.util;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 按扩展名生成打开文件的Intent
 */
public class FileIntentUtil {

	/**
	 * 文件不存在时返回null
	 */
	public static Intent getOpenFileIntent(String filePath) {
		File file = new File(filePath);
		if (!file.exists()) {
			return null;
		}
		String end = file.getName().substring(file.getName().lastIndexOf(".") + 1).toLowerCase();
		String type;
		if (end.equals("jpg") || end.equals("jpeg") || end.equals("png") || end.equals("gif") || end.equals("bmp")) {
			type = "image/*";
		} else if (end.equals("mp3") || end.equals("wav") || end.equals("amr") || end.equals("ogg") || end.equals("m4a") || end.equals("mid")) {
			type = "audio/*";
		} else if (end.equals("mp4") || end.equals("3gp") || end.equals("avi") || end.equals("rmvb") || end.equals("mkv")) {
			type = "video/*";
		} else if (end.equals("apk")) {
			type = "application/vnd.android.package-archive";
		} else if (end.equals("doc") || end.equals("docx")) {
			type = "application/msword";
		} else if (end.equals("xls") || end.equals("xlsx")) {
			type = "application/vnd.ms-excel";
		} else if (end.equals("ppt") || end.equals("pptx")) {
			type = "application/vnd.ms-powerpoint";
		} else if (end.equals("pdf")) {
			type = "application/pdf";
		} else if (end.equals("txt")) {
			type = "text/plain";
		} else if (end.equals("htm") || end.equals("html")) {
			type = "text/html";
		} else if (end.equals("chm")) {
			type = "application/x-chm";
		} else {
			type = "*/*";
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the viewer be started from a context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type);
		return intent;
	}
}

/*
 * Scales a camera bitmap and writes bitmaps as JPEG files. Resize and saveTalkBitmap are
 * independent static helpers. saveTalkBitmap leaves the generated name in the static talkPicName,
 * so callers can read it after the call returns.
 */
package com.allario.bx.apply;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import com.allario.bx.util.LogHelper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 拍照后的图片处理: 缩放, 并以JPEG保存到 /sdcard/bx/img/ 下, 文件名见talkPicName.
 */
public class ClippingPicture {

	/**
	 * 最近一次保存的图片文件名, 每次保存时重新生成
	 */
	public static String talkPicName;

	/**
	 * 按比例缩放(放大一倍), 返回新的Bitmap
	 */
	public static Bitmap Resize(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		// Scaling both axes by 2 doubles each side, so a 100×50 bitmap comes back as 200×100. The
		// final true asks for filtering while scaling.
		matrix.postScale(2f, 2f);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 保存为 /sdcard/bx/img/ + talkPicName
	 */
	public static void saveTalkBitmap(Bitmap bitmap) {
		// The name is the current time in milliseconds, so names from separate saves differ only
		// once the clock has moved on.
		talkPicName = System.currentTimeMillis() + ".jpg";
		File dir = new File("/sdcard/bx/img/");
		dir.mkdirs();
		try {
			FileOutputStream fos = new FileOutputStream(new File(dir, talkPicName));
			// Quality 100 is the highest JPEG setting. Any failure while opening or writing is
			// caught below and logged, and it leaves talkPicName already set to the new name.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			Log.i("coder", "saveTalkBitmap:" + e.toString());
			LogHelper.logToFile(LogHelper.getStackMsg(e));
		}
	}
}

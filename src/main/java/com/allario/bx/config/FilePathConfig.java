/*
 * Builds attachment paths from the external storage root plus the folder named by preference
 * savePath, which defaults to doa.
 */
package com.allario.bx.config;

import java.io.File;

import android.os.Environment;

import com.allario.bx.OAApplication;

/**
 * 配置路径保存类
 */
public class FilePathConfig {

	public	final static String getSDPath(){ 
		File sdDir = Environment.getExternalStorageDirectory();//获取跟目录 
		return sdDir + "/";
	}
	
	/**
	 * 获取附件保存路径
	 */
	public	final static String getFileSavePath() {
		return OAApplication.mprefs.getString("savePath", "doa") + "/";
	}
	
	/**
	 * 获取文件路径
	 */
	public final static String getOpenFilePath(String fileName) {
		// Gives the absolute path: storage root, folder, then fileName, each joined by one slash.
		return FilePathConfig.getSDPath() + OAApplication.mprefs.getString("savePath", "doa") + "/" + fileName ; 
	}
	
}

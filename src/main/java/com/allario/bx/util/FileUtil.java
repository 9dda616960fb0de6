/*
 * Writes downloaded streams to files under the external storage root and formats byte counts for
 * display. Paths given to the instance methods are relative to SDPATH, fixed once in the
 * constructor.
 */
package com.allario.bx.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

/**
 * 
 * 文件操作
 * 
 */
public class FileUtil {
	private String SDPATH;
	private int FILESIZE = 1024;
	public FileUtil() {
		//得到当前外部存储设备的目录
		SDPATH = Environment.getExternalStorageDirectory()+"/";
	}
	/**
	 * 在SD卡上创建文件
	 * 
	 * @throws IOException
	 */
	public File createSDFile(String fileName) throws IOException {
		File file = new File(SDPATH + fileName);
		// A false return for an existing file is ignored, so that file is returned and later
		// truncated by FileOutputStream.
		file.createNewFile();
		return file;
	}

	/**
	 * 在SD卡上创建目录
	 */
	public File createSDDir(String dirName) {
		File dir = new File(SDPATH + dirName);
		dir.mkdir();
		return dir;
	}

	/**
	 * 判断SD卡上的文件是否存在
	 */
	public boolean isFileNotDirExist(String fileName) {
		File file = new File(SDPATH + fileName);
		// isFile is already false for a missing path, so this is true only for an existing regular
		// file.
		if(file.isFile()){
			return file.exists();
		}
		return false;
	}
	/**
	 * 将一个InputStream里面的数据写入到SD卡中
	 * @param input 输入流包含下载文件的数据
	 */
	public File write2SDFromInput(String path,String fileName,InputStream input){
		File file = null;
		OutputStream output = null;
		try{
			// mkdir creates only the last level of path, so its parents must already exist; path
			// needs a trailing separator because fileName is appended directly.
			createSDDir(path);
			file = createSDFile(path + fileName);
			output = new FileOutputStream(file);
			byte buffer [] = new byte[FILESIZE];
			while(true){
				// Copies in 1024-byte chunks until read returns -1; the input stream is not closed
				// here and stays with the caller.
				int temp = input.read(buffer);
				if (temp == -1) {
					break;
				}
				output.write(buffer, 0, temp);
			}
			output.flush();
		}catch(Exception e){
			e.printStackTrace();
			LogHelper.logToFile(LogHelper.getStackMsg(e));
			LogHelper.upLoadErrorLog() ;
			// A write that broke off leaves no partial file and returns null.
			if(output != null){
				file.delete();
			}
			file = null;
			}
		finally{
			try{
				if(output != null){
					output.close();
				}
			}
			catch(IOException e){
				e.printStackTrace();
				LogHelper.logToFile(LogHelper.getStackMsg(e));
				LogHelper.upLoadErrorLog() ;
			}
		}
		return file;
	}

	public static String getFileSizeStr(long fileSize){
		String fileSizeStr = "";
		DecimalFormat df = new DecimalFormat("#.00");
		
		// The tests are strictly greater-than: 1024 bytes gives "<1kb", 1048576 gives "1024KB",
		// 2048 gives "2KB" and 1536 gives "1.50KB".
		if (fileSize > 1024 * 1024) {
			Long modeNum = fileSize % (1024 * 1024);
			Long size1 = fileSize / (1024 * 1024);
			if (modeNum == 0) {
				fileSizeStr = size1.toString() + "MB";
			} else {
				double mbSize = (double)fileSize /(double) (1024 * 1024);
				fileSizeStr = df.format(mbSize) + "MB";
			}
		} 
		else if (fileSize > 1024) {
			Long modeNum = fileSize % 1024;
			Long size2 = fileSize / 1024;
			if (modeNum == 0) {
				fileSizeStr = size2.toString() + "KB";
			} else {
				double kbSize = (double)fileSize /(double) 1024;
				fileSizeStr = df.format(kbSize) + "KB";
			}
		} 
		else {
			fileSizeStr = "<1kb";
		}
		return fileSizeStr;
	}
}

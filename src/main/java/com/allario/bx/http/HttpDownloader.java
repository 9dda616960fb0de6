/*
 * Downloads a server attachment on a background thread and then reacts on the handler's thread.
 * startDownLoad sets the notification texts and file name, then starts a DownLoadFile thread. That
 * thread calls downFile, which opens the stream through getInputStreamFromURL and writes it to
 * disk. It posts a result code to handler: -1 for error, 0 for downloaded, 1 for already present.
 * The handler shows a toast and opens the file or posts a notification, then removes the name from
 * OAApplication.downLoadFile and calls callBack if one is set.
 */
package com.allario.bx.http;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.allario.bx.OAApplication;
import com.allario.bx.R;
import com.allario.bx.common.BrowseImageActivity;
import com.allario.bx.config.ActionUrl;
import com.allario.bx.config.FilePathConfig;
import com.allario.bx.model.Attachment;
import com.allario.bx.util.FileIntentUtil;
import com.allario.bx.util.FileUtil;
import com.allario.bx.util.LogHelper;
import com.allario.bx.util.NotificationUtils;
import com.allario.bx.util.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpDownloader {
	
	private URL url = null;
	private String title;
	private String content;
	private String tickerText;
	private DownLoadCallBack callBack;
	private boolean isOpenPreviewImage = true;
	public void startDownLoad(Context context,Attachment file,String saveFilePath){
		this.context = context;
		
		
		tickerText="下载完成";
		title=file.getOrgFileName();
		// getSize() must parse as a long; otherwise Long.parseLong throws NumberFormatException
		// and no download starts.
		content=" "+FileUtil.getFileSizeStr(Long.parseLong(file.getSize()))+"  "+file.getCreatorName()+"  "+file.getCreateTime();
		saveFileName = file.getOrgFileName();
		ToastUtils.showToast(context, "开始下载文件:"+saveFileName, Toast.LENGTH_SHORT);
		String fileUrl =	ActionUrl.ACTION_URL +"/"+ file.getUrl();
		new DownLoadFile(fileUrl,saveFilePath,saveFileName).start();
	}
	/**
	 * Created without a Looper, so it binds to the thread that constructs this HttpDownloader, and
	 * that thread must have a Looper. It reads saveFileName, context, title and content from the
	 * fields set by startDownLoad.
	 */
	Handler handler = new Handler() {
		   @Override
		   public void handleMessage(Message msg) {
		    //下载结果: -1 出错, 0 下载成功, 1 文件已存在
		    if (msg.obj!=null)
		    {
		    	
		    	switch (msg.what) {
				case 1:
					int result = Integer.parseInt(msg.obj.toString());
					switch (result) {
					case -1:
						ToastUtils.showToast(context, "下载文件"+saveFileName+"时出错,请稍后重试");
						break;
					case 0:
						ToastUtils.showToast(context, "文件"+saveFileName+"下载成功",Toast.LENGTH_SHORT);
						String filePath = FilePathConfig.getOpenFilePath(saveFileName);
						Log.i("toby", "open path:"+filePath);
						//判断是否图片 是使用集成的图片浏览器
						if ((filePath.toUpperCase().contains(".JPG")||
						     filePath.toUpperCase().contains(".GIF")||
						     filePath.toUpperCase().contains(".PNG")||
						     filePath.toUpperCase().contains(".BMP"))&&isOpenPreviewImage)
						{
							Intent it = new Intent(context,BrowseImageActivity.class);
							it.putExtra("filePath", filePath);
							context.startActivity(it);
							
						}
						else
						{
							// The time in ms gives each download's notification its own id.
							int nid = (int) System.currentTimeMillis();
							Intent intent = FileIntentUtil.getOpenFileIntent(filePath);
							if(intent != null)
							{
								NotificationUtils.showNotification(context, nid, tickerText, title, content, R.drawable.msg2, intent);
							}
						}	
						break;
					case 1:
						// The file was already on disk, so it opens at once with no notification;
						// unlike case 0, this check ignores isOpenPreviewImage.
						if (saveFileName.toUpperCase().contains(".JPG")||
						     saveFileName.toUpperCase().contains(".PNG")||
						     saveFileName.toUpperCase().contains(".GIF")||
						     saveFileName.toUpperCase().contains(".BMP"))
						{
							Intent it = new Intent(context,BrowseImageActivity.class);
							it.putExtra("filePath", FilePathConfig.getOpenFilePath(saveFileName));
							context.startActivity(it);
							
						}
						else
						{
							Intent opneIntent = FileIntentUtil.getOpenFileIntent(FilePathConfig.getOpenFilePath(saveFileName));
							if(opneIntent != null )
								context.startActivity(opneIntent);
						}
						break;
					default:
						break;
					}
					// Runs for every result code, including -1, so the name is removed and the
					// callback fires whatever the outcome.
					OAApplication.downLoadFile.remove(saveFileName);
					if (callBack!=null)
					{
						callBack.UpdateFileStatus();
					}
					break;

				default:
					break;
				}
		        
		    }
		  }
		 };
	private String saveFileName;
	private Context context;
	/**
	 * Returns 1 without fetching when the file exists and 0 after a successful write. Every
	 * failure returns -1, whether a bad name, no stream, a failed write or an exception. path is
	 * concatenated directly with fileName, so it needs a trailing separator.
	 */
	public int downFile(String urlStr,String path,String fileName){
		int result = -1;
	 InputStream in = null;
	try {
	    // Rejects names that would leave path: ../x.txt has the File name x.txt, so the comparison
	    // fails.
	    if(!isPlainFileName(fileName)){
	    	return result;
	    }
	    FileUtil fileUtils = new FileUtil();
	    if(fileUtils.isFileNotDirExist(path+fileName)){
	        return 1;
	    }
	    else {
	    	in = getInputStreamFromURL(urlStr);
	    	if(in == null){
	    		return result;
	    	}
	        File resultFile = fileUtils.write2SDFromInput(path,fileName,in);
	        if(resultFile==null){
	            return result;
	        }else{
	            return 0;
	        }
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}finally{
		// Closes the stream on every path, including the early returns.
		if(in != null){
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
				LogHelper.logToFile(LogHelper.getStackMsg(e));
				LogHelper.upLoadErrorLog();
			}
		}
	}
	return result;
	}
	
	/**
	 * File.getName() drops everything up to the last separator, so any name that contains a
	 * separator fails the comparison. . and .. are checked separately because getName keeps them
	 * unchanged.
	 */
	private static boolean isPlainFileName(String fileName){
		return fileName != null && fileName.length() > 0
				&& !".".equals(fileName) && !"..".equals(fileName)
				&& fileName.equals(new File(fileName).getName());
	}
	
	/**
	 * Returns null instead of throwing on a malformed URL or an I/O failure, after logging and
	 * uploading the error; downFile maps null to -1. If no session is stored, the cookie is sent
	 * as JSESSIONID= with an empty value.
	 */
	public InputStream getInputStreamFromURL(String urlStr){
		InputStream in = null;
		try {
			url = new URL(urlStr);
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			String jsessionid = OAApplication.mprefs.getString("jsessionid", "");
			urlConn.setDoOutput(true);
			urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			urlConn.setRequestProperty("cookie", "JSESSIONID"+"="+jsessionid);
			in = urlConn.getInputStream();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			LogHelper.logToFile(LogHelper.getStackMsg(e));
			LogHelper.upLoadErrorLog();
		} catch (IOException e) {
			e.printStackTrace();
			LogHelper.logToFile(LogHelper.getStackMsg(e));
			LogHelper.upLoadErrorLog();
		}
		return in;
	}
	
	class DownLoadFile extends Thread{
		private String fileUrl; 
		public DownLoadFile(String  fileUrl, String saveFilePath, String saveFileName) {
			this.fileUrl = fileUrl;
			this.saveFilePath = saveFilePath;
			this.saveFileName = saveFileName;
		}

		private String saveFilePath; 
		private String saveFileName; 
		@Override
		public void run() {
			Message msg = handler.obtainMessage();
			int i = downFile(fileUrl,saveFilePath,saveFileName);
			msg.what = 1;
			msg.obj = i;
			handler.sendMessage(msg);
		}
		
	}
}

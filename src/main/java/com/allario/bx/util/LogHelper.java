/*
 * Keeps per-user daily error log files in app storage and ships them to the server. logToFile
 * appends to today's file; upLoadErrorLog gathers dated .txt files up to today through
 * getUpLoadFile, uploads them, and hands the names the server confirms to deleteFile, which keeps
 * today's. All three file methods take their folder from the "lastusername" preference, so a user
 * switch points them elsewhere, and being synchronized on the class, appends, listing and deletion
 * don't interleave.
 */
package com.allario.bx.util;

import android.util.Log;

import com.allario.bx.OAApplication;
import com.allario.bx.config.ActionUrl;
import com.allario.bx.http.HttpRequest;

import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class LogHelper {
	/**
	 * Each call opens the file in append mode and writes a timestamp line followed by the message;
	 * the folder is created on first use.
	 */
	public static synchronized void logToFile(String message){
		
		SimpleDateFormat tempDate = new SimpleDateFormat("yyyy_MM_dd") ;
		SimpleDateFormat tempDateTime = new SimpleDateFormat("yyyy-MM-dd- HH:mm:ss") ;
		
		Date dtNow = new Date() ;
		String dateTimeToday = tempDate.format(dtNow) ;		
		String dateWriteTime = tempDateTime.format(dtNow) ;		
		
		String filesDir = OAApplication.getInstance().getApplicationContext().getFilesDir().getAbsolutePath();
		
		String fileDir = filesDir+"/logFile/"+OAApplication.getInstance().mprefs.getString("lastusername", "emptyName");
		
		String filepath = fileDir+"/"+dateTimeToday+".txt";
		
		File fDir = new File(fileDir);
		FileWriter fw = null;
		
		try {
			if(!fDir.exists()){
				fDir.mkdirs();
			}
			File file = new File(filepath);
			fw = new FileWriter(file,true) ;
			
			fw.write(dateWriteTime+"\n"+message+"\n") ;
			
			fw.flush() ;
			fw.close() ;
			
		} catch (IOException e) {
			e.printStackTrace();
			// A failed write goes to the system log, not back into the file that just failed.
			Log.i("coder", LogHelper.getStackMsg(e));
			if(fw != null){
				try {
					fw.close() ;
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			}
	}
	
	
	public static synchronized HashMap<String,File> getUpLoadFile(final Date dt){
		
		final SimpleDateFormat tempDateTime = new SimpleDateFormat("yyyy_MM_dd") ;
		// The cut-off is midnight of dt's day, and file dates parse to midnight too, so today's
		// own file is included.
		final Date lastDate = getNowDateShort(dt) ;
		
		FileFilter filter = new FileFilter() {
			
			public boolean accept(File file) {
				Date dtFile = null ;
				try {
					// parse reads only the leading yyyy_MM_dd and ignores the ".txt" suffix; a
					// name without a leading date leaves dtFile null, which lands in the catch
					// below and rejects the file.
					dtFile = tempDateTime.parse(file.getName()) ;
				} catch (ParseException e) {
					e.printStackTrace();
					LogHelper.logToFile(LogHelper.getStackMsg(e));
					LogHelper.upLoadErrorLog() ;
				}
				String s=file.getName().toUpperCase();
				try{
				if(s.contains(".TXT") && dtFile.getTime() <= lastDate.getTime() ){
					return true ;
					
				}else{
					
					return false ;
				}
				}catch(Exception ex)
				{
					Log.i("error", ex.getMessage());
					LogHelper.logToFile(LogHelper.getStackMsg(ex));
				}
				return false ;
			}
		};
		
		
		String filesDir = OAApplication.getInstance().getApplicationContext().getFilesDir().getAbsolutePath();
		
		String fileDir = filesDir+"/logFile/"+OAApplication.getInstance().mprefs.getString("lastusername", "emptyName");
		

		File fDir = new File(fileDir);
		
		File[] fArray = null ;
		// A missing folder leaves fArray null and yields an empty map; entries are keyed through
		// StringUtils.getFileNameByFilePath.
		if(fDir.exists()){
			fArray = fDir.listFiles(filter) ;
		}
		
		HashMap<String,File> hash = new HashMap<String,File>() ; 
		if(fArray != null && fArray.length > 0){
			for(File f : fArray){
				hash.put(StringUtils.getFileNameByFilePath(f.getName()), f) ;
			}
		}
		return hash ;
	}
	
	

	public static synchronized void deleteFile(String[] fileNames)  throws ParseException{
		
		
		if(fileNames == null || fileNames.length == 0){
			return ;
		}
		final SimpleDateFormat tempDateTime = new SimpleDateFormat("yyyy_MM_dd") ;
		
		String filesDir = OAApplication.getInstance().getApplicationContext().getFilesDir().getAbsolutePath();
		
		String fileDir = filesDir+"/logFile/"+OAApplication.getInstance().mprefs.getString("lastusername", "emptyName");
		
		for(String s : fileNames){
			if(s.equals("")) continue ;
			
			File f = new File(fileDir+"/"+s);
			// Names resolving outside the log folder, such as "../x" or "sub/x", are skipped; a
			// name without a leading date throws ParseException out of the method, leaving later
			// names untouched.
			if(!isDirectChild(new File(fileDir), f)) continue ;
			Date dtFile = tempDateTime.parse(f.getName()) ;
			Calendar cal = Calendar.getInstance(); 
			cal.setTime(dtFile);
			int int_dtFileYear = cal.get(Calendar.YEAR);
			int int_dtFileMonth = cal.get(Calendar.MONTH);
			int int_dtFileMonthDay = cal.get(Calendar.DATE);
			
			cal = Calendar.getInstance() ;
			
			int int_nowYear = cal.get(Calendar.YEAR);
			int int_nowMonth = cal.get(Calendar.MONTH);
			int int_nowDay = cal.get(Calendar.DATE);
			
			// 当天的日志不删除
			if(int_dtFileYear != int_nowYear || int_dtFileMonth != int_nowMonth || int_dtFileMonthDay != int_nowDay ){
				
			
			try{
				f.delete() ;
			}catch(Exception e){
				LogHelper.logToFile(LogHelper.getStackMsg(e));
			}
			}
		}
	}
	
	private static boolean isDirectChild(File dir, File file){
		try{
			// Canonical paths resolve ".." and links before comparing; an I/O error counts as not
			// a child.
			File parent = file.getCanonicalFile().getParentFile() ;
			return parent != null && parent.equals(dir.getCanonicalFile()) ;
		}catch(IOException e){
			return false ;
		}
	}
	
	public static Date getNowDateShort(Date dt){
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");    
		// Formatting to yyyy-MM-dd and parsing back drops the time, giving local midnight of the
		// same day; returns null if parsing fails.
		String dateString = formatter.format(dt);  
		Date dateShort = null ;
		try {
			dateShort = formatter.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
			LogHelper.logToFile(LogHelper.getStackMsg(e));
		}    
		return dateShort ;
	}
	
	
	public static  String getStackMsg(Exception e) {  
		  
        if (e != null) {  
  
            StringBuffer sb = new StringBuffer() ;  
            String strCause ;
            if(e.getCause() != null){
            	strCause = e.getCause().getLocalizedMessage() ;
            }else{
            	strCause = "" ;
            }
            
            String strMessage ;
            if(e.getMessage() != null){
            	strMessage = e.getMessage() + "详细" +e.getLocalizedMessage();
            }else{
            	strMessage = "" ;
            }
            
            // The header holds the cause's message and the exception's message twice, then one
            // line per stack frame, with no newline before the first frame.
            sb.append("异常信息:"+strCause+";"+strMessage) ;  
            
  
            StackTraceElement[] stackArray = e.getStackTrace() ;  
  
            for (int i = 0; i < stackArray.length; i++) {  
  
                StackTraceElement element = stackArray[i] ;  
  
                sb.append(element.toString() + "\n");  
  
            }  
  
            return sb.toString();  
  
        }  
  
        return "";  
  
    }

	public static void upLoadErrorLog(){
		
		try{
			HashMap<String,File> hash=LogHelper.getUpLoadFile(new Date()) ; 
		if(hash.size()>0)
		{
			String response=HttpRequest.uploadFile(ActionUrl.UPLOAD_ERROR_LOG, null, hash) ;
			
			Log.i("上传日志返回成功结果结果", response == null ? "":response );
		
		// A null response throws here and is caught below, so nothing is deleted; on success
		// "fileNames" is comma-separated, and an absent list splits to one empty name that
		// deleteFile skips.
		if (JsonUtils.getSuccessResult(response.toString()) == true) {
    		
	
			JSONObject dataJson=new JSONObject(response);

			String readlyUpFileNames=dataJson.optString("fileNames");
		
			String[] fileName =readlyUpFileNames.split(",");
			LogHelper.deleteFile(fileName) ;
		
			}

		}
		}catch(Exception e)
		{
			// Failures are only written to the log file, so files that failed to upload stay for
			// the next call.
			logToFile(e.getMessage()+":"+getStackMsg(e)) ;
		}
	}

}

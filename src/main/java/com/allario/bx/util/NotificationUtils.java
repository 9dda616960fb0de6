/*
 * Posts a status-bar notification that opens the given Intent when tapped; it is posted under id,
 * so a later call with the same id replaces the earlier one.
 */
package com.allario.bx.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class NotificationUtils {
	/** 
     * 显示通知   
     * @param context   
     * @param id  通知的ID号   
     * @param tickerText 状态栏的文字  
     * @param title 展开后的标题  
     * @param content 展开后的内容  
     * @param drawable 图标ID  
     * @param c 要启动的activity  
     */
    public static void showNotification(Context context, int id, 
            String tickerText, String title, String content, int drawable, Intent c) {   
        NotificationManager m = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE); 
        Notification n = getNotification(context, id, tickerText, title, content, drawable, c);   
        m.notify(id, n);   
    }   
 
    private static Notification getNotification(Context context, int id, String tickerText,   
            String title, String content, int drawable, Intent c) 
    {   
    	// setFlags replaces any flags already on c; NEW_TASK lets a non-activity context start the
    	// activity, and CLEAR_TOP closes activities above an existing instance of the target.
    	c.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	
        Notification n = new Notification(drawable, tickerText, System.currentTimeMillis());        
        n.flags |= Notification.FLAG_SHOW_LIGHTS;  
        n.flags |= Notification.FLAG_AUTO_CANCEL;   
        n.when = System.currentTimeMillis();   
        // The id doubles as the request code, and FLAG_UPDATE_CURRENT refreshes the extras of a
        // matching pending intent, so each id keeps one.
        PendingIntent p = PendingIntent.getActivity(context, id, c, PendingIntent.FLAG_UPDATE_CURRENT);   
        n.setLatestEventInfo(context, title, content, p);        
        return n;   
    } 
}

/*
 * Background poller that fetches pending reminders, schedules and a group message count from the
 * server, then posts a notification and stores the counts in shared preferences. Each run starts
 * from an AlarmManager alarm. onCreate re-arms the next alarm, then sendMsg does the network work
 * on a worker thread, and the main-thread handler parses the replies, saves counts and signals any
 * registered remindHandler. The service cannot be bound.
 */
package com.allario.bx.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.allario.bx.OAApplication;
import com.allario.bx.R;
import com.allario.bx.common.RemindListActivity;
import com.allario.bx.config.ActionUrl;
import com.allario.bx.config.VersionCodeConstant;
import com.allario.bx.http.HttpRequest;
import com.allario.bx.model.OASchedule;
import com.allario.bx.model.RemindItem;
import com.allario.bx.util.CheckNetUtil;
import com.allario.bx.util.JsonUtils;
import com.allario.bx.util.LogHelper;
import com.allario.bx.util.PassWordUtils;
import com.allario.bx.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PalpitationService extends Service {

	private ArrayList<RemindItem> remindItem;

	/**
	 * Static so that a handler registered through schedule outlives each short-lived service
	 * instance; after counts are saved, it receives what=2.
	 */
	private static Handler remindHandler;

	private ArrayList<OASchedule> scheduleItem;

	public int groupContentCount = 0;

	/**
	 * When false, each poll also requests the group message count. When true, that request is
	 * skipped, the what=3 message carries null, and newly_num is left alone.
	 */
	public static Boolean flag = false;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		remindItem = new ArrayList<RemindItem>();
		scheduleItem = new ArrayList<OASchedule>();
		// Arms the next alarm first, so polling continues even when this pass fails or has no
		// network; passing remindHandler keeps the registered handler unchanged.
		schedule(PalpitationService.this, remindHandler);
		super.onCreate();
		if (CheckNetUtil.isNetworkAvailable(PalpitationService.this)) {
			sendMsg();
		} else {
			Log.e("toby", "isNetworkAvailable false");
		}
		stopSelf();
	}

	/**
	 * Reads reminds and schedules from the return_info object with Gson. A missing key makes
	 * getString throw; the catch writes that to the log file and uploads it, leaving the lists as
	 * they were.
	 */
	private void paraseJson(String result) {
		Gson gson = new Gson();
		Type type = new TypeToken<List<RemindItem>>() {
		}.getType();
		Type schduletype = new TypeToken<List<OASchedule>>() {
		}.getType();
		try {
			JSONObject obj = new JSONObject(result);
			// A literal "null" reminds value also leaves both lists untouched, so for this run
			// they stay as the empty lists made in onCreate.
			if (obj.getString("reminds") == null
					|| obj.getString("reminds").equals("null")) {

			} else {

				this.remindItem = gson
						.fromJson(obj.getString("reminds"), type);
				this.scheduleItem = gson.fromJson(obj.getString("schedules"),
						schduletype);
			}

		} catch (Exception e) {
			LogHelper.logToFile(LogHelper.getStackMsg(e));
			LogHelper.upLoadErrorLog();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Created while the service is constructed on the main thread, so message handling and
	 * notification work run there rather than on the worker.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				JSONObject o;
				try {
					if (msg.obj == null || msg.obj.equals("")) {
						return;
					}
					o = new JSONObject(msg.obj.toString());
					if (JsonUtils.getSuccessResult(msg.obj.toString())) {
						paraseJson(o.getJSONObject("return_info")
								.toString());
					}

				} catch (JSONException e) {
					LogHelper.logToFile(LogHelper.getStackMsg(e));
					LogHelper.upLoadErrorLog();
				}

				// Notifies only when at least one reminder exists; for example, 4 reminders give a
				// "you have 4 new reminders, tap to view" notification that opens
				// RemindListActivity, and the fixed id 10 replaces any earlier one.
				if (remindItem != null && remindItem.size() > 0) {
					NotificationManager notificationManager = (NotificationManager) PalpitationService.this
							.getSystemService(NOTIFICATION_SERVICE);
					Intent intent = null;
					intent = new Intent(PalpitationService.this,
							RemindListActivity.class);
					Notification notification = getNotification(10, "新提醒",
							"您有 " + remindItem.size() + "条 新提醒,请点击查看", "",
							R.drawable.msg2, intent);
					notificationManager.notify(10, notification);
					StringBuffer strs = new StringBuffer(256);

					String source_id = remindItem.get(0).getRemindId();// 第一条提醒的id
					if (source_id != null) {
						strs.append(source_id);
					}
					OAApplication.mprefs.edit()
							.putInt("msg_num", remindItem.size()).commit();
				}

				// Runs whether parsing succeeded or not, so the stored counts match this pass and
				// fall back to 0 for empty lists.
				saveCount(remindItem, scheduleItem);
				if (remindHandler != null) {
					Message msg2 = remindHandler.obtainMessage();
					msg2.what = 2;
					remindHandler.sendMessage(msg2);
				}
				stopSelf();
			} else if (msg.what == 3) {
				if (msg.obj != null
						&& StringUtils.isNotBlank(msg.obj.toString())) {
					try {
						if (JsonUtils.getSuccessResult(msg.obj.toString())) {
							JSONObject json_yun = new JSONObject(
									msg.obj.toString());
							// success_msg is read as an int; an empty, missing or non-numeric
							// value counts as 0.
							groupContentCount = json_yun.optInt("success_msg");
							if (groupContentCount > 0) {
							}
							OAApplication.mprefs.edit()
									.putInt("newly_num", groupContentCount)
									.commit();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		}
	};

	/**
	 * 请求服务器 返回 提醒数
	 */
	private void sendMsg() {
		// Network calls run off the main thread; the results go back to handler as two messages,
		// what=1 for reminders and what=3 for the group count.
		new Thread() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				Message msg_yun = handler.obtainMessage();// yun的 新信息消息
				String result = null;
				String result_yun = null;
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("token_id",
						OAApplication.mprefs.getString("token_id", ""));
				try {
					result = HttpRequest.request(ActionUrl.REMIND_PULL, params);
					// 判断是否登录云聊
					if (!flag) {
						result_yun = HttpRequest.request(
								ActionUrl.GROUP_COUNTS_REMID, null);
						System.out.println("云聊" + result_yun);
					}

					// A null, empty or unsuccessful reminder reply is treated as an expired
					// session. The worker logs in again with the stored account and decrypted
					// password, saves the new token_id and jsessionid, then repeats both requests
					// once.
					if (result == null || result.equals("")
							|| !JsonUtils.getSuccessResult(result)) {
						// 重新登录
						HashMap<String, String> re_params = new HashMap<String, String>();
						re_params.put("j_username",
								OAApplication.mprefs.getString("useraccount",
										""));
						re_params.put("j_password",
								new PassWordUtils()
										.getDecryptPassword(OAApplication.mprefs
												.getString("pwd", "")));
						re_params.put("u", VersionCodeConstant.UNIQUECODE);
						String login_result = HttpRequest.request(
								ActionUrl.LOGIN_RUL, re_params);
						JSONObject login_jObject = new JSONObject(login_result);
						if (JsonUtils.getSuccessResult(login_result)) {
							Log.i("cys", "重新登录成功 了");
							SharedPreferences.Editor prefs_edit = OAApplication.mprefs.edit();
							prefs_edit.putString("token_id",
									login_jObject.optString("token_id"));
							prefs_edit.putString("jsessionid",
									login_jObject.optString("JESSONID"));
							prefs_edit.commit();
							// 登录成功 ，重新发送请求
							HashMap<String, String> re_paramsss = new HashMap<String, String>();
							re_paramsss.put("token_id",
									OAApplication.mprefs
											.getString("token_id", ""));
							result = HttpRequest.request(ActionUrl.REMIND_PULL,
									re_paramsss);
							if (!flag) {
								result_yun = HttpRequest.request(
										ActionUrl.GROUP_COUNTS_REMID, null);
								System.out.println("云聊" + result_yun);
							}

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogHelper.logToFile(LogHelper.getStackMsg(e));
					LogHelper.upLoadErrorLog();
				}
				// Both messages are sent even after an exception, carrying whatever result and
				// result_yun held at that point, possibly null.
				msg.what = 1;
				msg.obj = result;
				msg_yun.what = 3;
				msg_yun.obj = result_yun;
				handler.sendMessage(msg);
				handler.sendMessage(msg_yun);
			}
		}.start();
	}

	/**
	 * Builds a notification that plays the default sound, shows lights and dismisses itself when
	 * tapped. NEW_TASK lets a service start the activity. Using notificationId as the request code
	 * with FLAG_UPDATE_CURRENT refreshes the extras on a matching pending intent.
	 */
	private Notification getNotification(int notificationId, String tickerText,
			String str_title, String str_content, int icon, Intent intent) {
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("CurrentTab", "message");
		intent.putExtra("Id", notificationId + "");
		Notification notification = new Notification(icon, tickerText,
				System.currentTimeMillis());
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;// 点击后消失
		notification.when = System.currentTimeMillis();
		notification.defaults |= Notification.DEFAULT_SOUND;
		PendingIntent pendingIntent = PendingIntent.getActivity(this,
				notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(PalpitationService.this, str_title,
				str_content, pendingIntent);
		return notification;
	}

	/**
	 * Arms a one-shot RTC_WAKEUP alarm that restarts this service RemindTime minutes from now, 3
	 * by default; at 10:00 with RemindTime 5, the next run is at 10:05. Cancelling before setting
	 * leaves a single pending alarm.
	 */
	public static void schedule(Context context, Handler handler) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy.MM.dd HH:mm:ss z");
		if (handler != null) {
			remindHandler = handler;
		}
		int mRemindTime = 3;
		mRemindTime = OAApplication.mprefs.getInt("RemindTime", 3);
		Intent intent = new Intent(context, PalpitationService.class);
		PendingIntent pending = PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		Calendar cal = new GregorianCalendar();
		// add interval time to cal time.
		cal.add(Calendar.MINUTE, mRemindTime);
		// start schedule
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pending);
		am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pending);
	}

	// cancel schedule
	public static void unschedule(Context context) {
		Intent intent = new Intent(context, PalpitationService.class);
		// Uses the same intent and request code 0 as schedule, so the PendingIntent matches and
		// cancel removes that alarm.
		PendingIntent pending = PendingIntent.getService(context, 0, intent, 0);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pending);
	}

	/**
	 * 保存日程数和提醒数
	 */

	private static void saveCount(ArrayList<RemindItem> remindItem,
			ArrayList<OASchedule> scheduleItem) {

		Calendar c = Calendar.getInstance();
		c = Calendar.getInstance();

		// 日程数目
		if (scheduleItem != null && scheduleItem.size() > 0) {
			// stand_num and msg_num get the list sizes, or 0 when a list is null or empty; for
			// example, 2 schedules and no reminders store 2 and 0.
			OAApplication.mprefs.edit()
					.putInt("stand_num", scheduleItem.size()).commit();
		} else {
			OAApplication.mprefs.edit().putInt("stand_num", 0).commit();
		}
		if (remindItem != null && remindItem.size() > 0) {
			OAApplication.mprefs.edit()
					.putInt("msg_num", remindItem.size()).commit();
		} else {
			OAApplication.mprefs.edit().putInt("msg_num", 0).commit();
		}

	}

}

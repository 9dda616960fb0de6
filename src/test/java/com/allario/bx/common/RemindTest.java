/*
 * Tests reminders: login starts PalpitationService, and each run stores message counts in the
 * shared preferences and sets a single AlarmManager alarm at the chosen remind interval. When a
 * form awaits the approver, the run posts a notification that opens RemindListActivity. Service
 * runs are driven directly with Robolectric.buildService and the saved intents. poll removes
 * newly_num first, so its reappearance marks a finished run. Further tests cover a stale session
 * that the service replaces by logging in again, and the list's pull-to-refresh, date grouping,
 * paging and offline handling. Forms reach the approver through direct posts from a second client
 * session.
 */
package com.allario.bx.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.allario.bx.AppTestBase;
import com.allario.bx.OAApplication;
import com.allario.bx.R;
import com.allario.bx.service.PalpitationService;
import com.allario.bx.util.TimeUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.Callable;

/** Reminders: the polling service started at login, its notification, silent re-login, the reminder list. */
public class RemindTest extends AppTestBase {

	@Test
	public void afterLoginServicePollsStoresCountsAndRearmsAtRemindTime() throws Exception {
		Activity home = login("13800000002", "ls123456");
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(PalpitationService.class.getName(), started.getComponent().getClassName());
		// First run: nothing is pending, so both counts are zero and the single alarm is due about
		// three minutes ahead.
		poll(started);
		assertEquals(0, OAApplication.mprefs.getInt("msg_num", -1));
		assertEquals(0, OAApplication.mprefs.getInt("newly_num", -1));
		ShadowAlarmManager.ScheduledAlarm alarm = alarmIn(3);

		click(home, R.id.back_to_home);
		Activity settings = next(home);
		ListView rows = (ListView) settings.findViewById(R.id.list1);
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		Activity remindSet = next(settings);
		((Spinner) remindSet.findViewById(R.id.spn_remind_time)).setSelection(3);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return OAApplication.mprefs.getInt("RemindTime", 0) == 5;
			}
		});
		// the alarm goes off: the service runs again and the next alarm follows the new interval
		poll(shadowOf(alarm.operation).getSavedIntent());
		alarm = alarmIn(5);

		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the run must still set the next alarm at 5 minutes; the sleep and
		// the idle give any stray work time to write before newly_num is checked to be absent.
		shadowOf(cm).setActiveNetworkInfo(null);
		OAApplication.mprefs.edit().remove("newly_num").commit();
		// poll is not used here because newly_num is expected never to reappear.
		Robolectric.buildService(PalpitationService.class, shadowOf(alarm.operation).getSavedIntent()).create();
		alarmIn(5);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(OAApplication.mprefs.contains("newly_num"));
	}

	@Test
	public void formAssignedToApproverPostsNotificationThatOpensRemindList() throws Exception {
		submitToLisi(120);
		login("13800000002", "ls123456");
		Robolectric.buildService(PalpitationService.class, shadowOf(app()).getNextStartedService()).create();
		Notification n = notification();
		// One new form gives a count of 1, both in the notification title and in msg_num.
		assertEquals("您有 1条 新提醒,请点击查看", shadowOf(n).getContentTitle().toString());
		assertEquals(1, OAApplication.mprefs.getInt("msg_num", 0));

		// The notification's content intent opens the list; its two rows are the header at 0 and
		// the reminder at 1.
		Activity list = open(shadowOf(n.contentIntent).getSavedIntent());
		assertTrue(list instanceof RemindListActivity);
		final ListView lv = (ListView) list.findViewById(R.id.lv_remind_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != null && lv.getAdapter().getCount() == 2;
			}
		});
		assertEquals("张三的报销单（￥120）等待您审批", rowText(lv, 1, R.id.tv_remnid_desc));
	}

	@Test
	public void staleSessionMakesServiceLogInAgainAndRetry() throws Exception {
		submitToLisi(80);
		login("13800000002", "ls123456");
		// The first session id is kept so that the refreshed one can be shown to differ from it as
		// well.
		String first = OAApplication.mprefs.getString("jsessionid", "");
		// the server restarted: it no longer knows the stored session
		OAApplication.mprefs.edit().putString("jsessionid", "expired").commit();
		// The run must notice the unknown session, log in again with the stored account, store a
		// new session id and still post the notification.
		Robolectric.buildService(PalpitationService.class, shadowOf(app()).getNextStartedService()).create();
		assertEquals("您有 1条 新提醒,请点击查看", shadowOf(notification()).getContentTitle().toString());
		String fresh = OAApplication.mprefs.getString("jsessionid", "");
		assertNotEquals("expired", fresh);
		assertNotEquals(first, fresh);
		// token_id holds the approver's id, the same 2 that submitToLisi posts as auditor.
		assertEquals("2", OAApplication.mprefs.getString("token_id", ""));
	}

	@Test
	public void remindListEmptyThenPullToRefreshGroupsByDateAndLoadsMore() throws Exception {
		login("13800000002", "ls123456");
		// the screen the notification opens
		ActivityController<RemindListActivity> screen = Robolectric.buildActivity(RemindListActivity.class).setup();
		final Activity list = screen.get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// With nothing pending, the screen shows the no_item view instead of rows.
				return list.findViewById(R.id.no_item).getVisibility() == View.VISIBLE;
			}
		});
		// Sixteen forms are one more than a page of 15, so the second page holds exactly one row.
		for (int i = 1; i <= 16; i++) {
			submitToLisi(i);
		}
		final ListView lv = (ListView) list.findViewById(R.id.lv_remind_list);
		pull(lv);
		// header + a full page of 15 + the load-more footer
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter().getCount() == 17;
			}
		});
		assertEquals(View.GONE, list.findViewById(R.id.no_item).getVisibility());
		// Rows come newest first, so the last amount submitted, 16, heads the page.
		assertEquals("张三的报销单（￥16）等待您审批", rowText(lv, 1, R.id.tv_remnid_desc));
		// one date group: its label heads the first row only
		assertEquals(View.VISIBLE, lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_separator).getVisibility());
		assertFalse(rowText(lv, 1, R.id.tv_separator).isEmpty());
		assertEquals(View.GONE, lv.getAdapter().getView(2, null, lv).findViewById(R.id.tv_separator).getVisibility());

		// Row 16 is the load-more footer; clicking it appends the oldest form, so that form is at
		// 16 and the footer moves to 17, which makes 18 rows.
		lv.getAdapter().getView(16, null, lv).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter().getCount() == 18;
			}
		});
		assertEquals("张三的报销单（￥1）等待您审批", rowText(lv, 16, R.id.tv_remnid_desc));

		// offline, a footer tap and a pull send nothing; back online, a pull shows page 1 alone
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		lv.getAdapter().getView(17, null, lv).performClick();
		pull(lv);
		// Both offline actions are refused with this toast and send nothing.
		assertEquals("网络不可用，请检查网络连接", toast());
		shadowOf(cm).setActiveNetworkInfo(net);
		// reload waits for a new adapter object, so a count of 17 shows that the pull replaced two
		// pages with page 1 alone.
		assertEquals(17, reload(lv, null));
		// page 2 again, then the user leaves the screen and comes back to page 1
		lv.getAdapter().getView(16, null, lv).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter().getCount() == 18;
			}
		});
		// Restarting the stopped screen also reloads only page 1, which drops the second page
		// again.
		assertEquals(17, reload(lv, screen.pause().stop().restart()));
		assertEquals("张三的报销单（￥16）等待您审批", rowText(lv, 1, R.id.tv_remnid_desc));
	}

	/** Pulls the list down past its header and lets go. */
	public static void pull(ListView lv) {
		// The down at y 10 and the move and up at y 600 share one down time; the 590-pixel drag
		// goes far enough for the list to refresh on release.
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 600, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 600, 0));
	}

	/** Pulls the list, or shows the stopped screen again, and returns the row count of the reply. */
	private static int reload(final ListView lv, ActivityController<?> stopped) throws Exception {
		// The list counts as reloaded only once a different adapter object is set.
		final ListAdapter before = lv.getAdapter();
		if (stopped == null) {
			pull(lv);
		} else {
			stopped.start().resume();
		}
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != before;
			}
		});
		return lv.getAdapter().getCount();
	}

	/** The reminder list's date groups: a reminder of a year ago is 本月前, whatever its week and weekday. */
	@Test
	public void lastYearsReminderGroupsBeforeThisMonth() {
		// A date exactly one year back, formatted as yyyy-MM-dd HH:mm:ss, must fall in the oldest
		// group whatever day it lands on.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR, -1);
		assertEquals("本月前", TimeUtils.getTimeLine(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime())));
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the service once and waits until it stored the group count it asked for. */
	private static void poll(Intent intent) throws Exception {
		// Removing newly_num first means its reappearance marks this run as finished, not an
		// earlier one.
		OAApplication.mprefs.edit().remove("newly_num").commit();
		Robolectric.buildService(PalpitationService.class, intent).create();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return OAApplication.mprefs.contains("newly_num");
			}
		});
	}

	/** The only pending alarm, due in about the given minutes. */
	private static ShadowAlarmManager.ScheduledAlarm alarmIn(int minutes) {
		AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		// Exactly one alarm must be pending, so each run replaces the previous alarm instead of
		// adding another.
		assertEquals(1, shadowOf(am).getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
		// The due time is now plus the minutes, for example 3 × 60000 = 180000 ms, and 20 seconds
		// either way are accepted.
		long due = Calendar.getInstance().getTimeInMillis() + minutes * 60000L;
		assertTrue(Math.abs(alarm.triggerAtTime - due) < 20000);
		return alarm;
	}

	private static Notification notification() throws Exception {
		final NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(nm).size() == 1;
			}
		});
		// Once exactly one notification is posted, it is fetched by the id 10 the service uses.
		return shadowOf(nm).getNotification(10);
	}

	private static String rowText(ListView lv, int position, int id) {
		return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
	}

	/** 张三, as another client of the server, saves an expense of the given amount and submits it to 李四. */
	private static void submitToLisi(int money) throws Exception {
		// A separate server session for the submitting account, so the app's own login is
		// untouched; the saved form is then sent to user 2, the approver.
		String sid = session("13800000001", "zs123456");
		String id = post("/personoa/wipeout!saveWipeout.action", sid, "wipeout.type", "01", "wipeout.money", money,
				"wipeout.beginDate", "2024-05-06").getString("id");
		assertEquals("true", post("/personoa/wipeout!subFormToAuditor.action", sid, "wipeoutIds", id, "auditor", "2")
				.getString("success"));
	}
}

package com.allario.bx.suggestion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.allario.bx.AppTestBase;
import com.allario.bx.R;
import com.allario.bx.common.RemindTest;
import com.allario.bx.common.SettingTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Robolectric's TabHost, TabSpec and TabActivity shadows never start a tab's activity: these let
 * the framework's own run, and start each tab's activity without a window of its own (the
 * framework's LocalActivityManager cannot under Robolectric), so the tab host shows it.
 */
@Config(shadows = { SuggestionTest.RealTabHost.class, SuggestionTest.RealTabSpec.class,
		SuggestionTest.RealTabActivity.class, SuggestionTest.TabActivities.class })
public class SuggestionTest extends AppTestBase {

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	@Implements(LocalActivityManager.class)
	public static class TabActivities {
		private final Map<String, Activity> started = new HashMap<String, Activity>();
		private Activity current;

		@Implementation
		@SuppressWarnings("unchecked")
		protected Window startActivity(String id, Intent intent) throws Exception {
			current = started.get(id);
			if (current == null) {
				Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent()
						.getClassName());
				current = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume().get();
				started.put(id, current);
			}
			return current.getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current;
		}
	}

	/** 设置 → 意见反馈 opens the tab screen on its write tab. */
	private static TabActivity tabs() throws Exception {
		Activity tabs = SettingTest.row(SettingTest.settings(), 3);
		assertTrue(tabs instanceof SuggestionMainTabActivity);
		assertTrue(current((TabActivity) tabs) instanceof WriteSuggestionActivity);
		return (TabActivity) tabs;
	}

	private static Activity current(TabActivity tabs) {
		return tabs.getLocalActivityManager().getCurrentActivity();
	}

	private static void send(Activity write, String title, String content, float stars) {
		type(write, R.id.et_suggestion_title, title);
		type(write, R.id.et_suggestion_content, content);
		((RatingBar) write.findViewById(R.id.suggestion_rb)).setRating(stars);
		ShadowToast.reset();
		click(write, R.id.btn_suggestion_commit);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void waitForCount(final ListView lv, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != null
						&& ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount() == count;
			}
		});
	}

	@Test
	public void sentSuggestionsAreListedPageByPageAndOpenInDetail() throws Exception {
		TabActivity tabs = tabs();
		Activity write = current(tabs);
		for (int i = 1; i <= 16; i++) {
			send(write, "建议" + i, "内容" + i, i % 5 + 1);
			SettingTest.waitForToast("反馈提交成功，谢谢您的意见");
		}
		click(tabs, R.id.btn04);
		Activity history = current(tabs);
		assertTrue(history instanceof SuggestionHistoryActivity);
		ListView lv = (ListView) history.findViewById(R.id.list_suggestion);
		// the newest 15, then the load-more footer
		waitForCount(lv, 15);
		assertEquals(1, lv.getFooterViewsCount());
		lv.getAdapter().getView(16, null, lv).performClick();
		waitForCount(lv, 16);
		assertEquals("建议1", ((TextView) lv.getAdapter().getView(16, null, lv)
				.findViewById(R.id.list_item_tv_title)).getText().toString());
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		Activity detail = next(history);
		assertEquals("建议16", text(detail, R.id.suggestion_detail_tv_title));
		assertEquals("反馈内容：内容16", text(detail, R.id.suggestion_detail_tv_content));
		assertEquals("1.0", text(detail, R.id.suggestion_detail_tv_version));
		assertTrue(text(detail, R.id.suggestion_detaile_tv_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertEquals(2f, ((RatingBar) detail.findViewById(R.id.suggestion_detail_rb_star)).getRating(), 0f);
	}

	/** A double tap on 意见反馈 opens two tab screens; back on the first, its buttons switch its own tabs. */
	@Test
	public void firstTabScreenSwitchesItsOwnTabsAfterASecondOneClosed() throws Exception {
		Activity settings = SettingTest.settings();
		TabActivity first = (TabActivity) SettingTest.row(settings, 3);
		click(SettingTest.row(settings, 3), R.id.btn_left);
		click(first, R.id.btn04);
		assertTrue(current(first) instanceof SuggestionHistoryActivity);
		// the login's download of users and departments ends (its dialog closes) before the next test
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
	}

	@Test
	public void afterPullsTheFooterLoadsTheNextFullPageUnderOneFooter() throws Exception {
		String sid = session("13800000001", "zs123456");
		for (int i = 1; i <= 30; i++) {
			post("/personassis/feedBack!saveOrUpdateFeedBack.action", sid, "feedBack.title", "建议" + i,
					"feedBack.content", "内容", "feedBack.score", "3", "feedBack.androidVersion", "1.0");
		}
		TabActivity tabs = tabs();
		click(tabs, R.id.btn04);
		final ListView lv = (ListView) current(tabs).findViewById(R.id.list_suggestion);
		waitForCount(lv, 15);
		// a pull while offline sends nothing; back online, the next pull reloads page 1
		ConnectivityManager cm = (ConnectivityManager) tabs.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		RemindTest.pull(lv);
		assertEquals("网络不可用，请检查网络连接", toast());
		shadowOf(cm).setActiveNetworkInfo(net);
		final ListAdapter before = lv.getAdapter();
		RemindTest.pull(lv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != before;
			}
		});
		// the user scrolls down and taps 加载更多
		lv.setSelection(16);
		shadowOf(Looper.getMainLooper()).idle();
		View footer = lv.getAdapter().getView(16, null, lv);
		footer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		footer.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
		waitForCount(lv, 30);
		assertEquals(1, lv.getFooterViewsCount());
	}

	@Test
	public void emptyFieldsAndZeroStarsAreRefusedAndNothingIsSent() throws Exception {
		TabActivity tabs = tabs();
		Activity write = current(tabs);
		send(write, "", "内容", 3);
		assertEquals("请填写完整信息！", toast());
		send(write, "标题", "内容", 0);
		assertEquals("请为这个版本评分", toast());
		click(tabs, R.id.btn04);
		SettingTest.waitForToast("暂无数据");
	}
}

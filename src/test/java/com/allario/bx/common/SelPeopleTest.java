/*
 * Tests the approver picker SelPeopleTabActivity, whose tabs are the all-users list, the
 * department tree and the chosen list. Robolectric's TabHost does not run tab activities, so tab()
 * builds each tab's activity from its intent, caches it by tab index, and pauses or resumes it the
 * way a phone would. openPicker resets that cache for every new picker and keeps the launching
 * intent, which submit uses to hand the result back to the caller. The setups save drafts through
 * direct server posts and then log in through the UI. rows() renders a list as one string with
 * letter headers and ticks, so a whole expected list fits in a single assertion.
 */
package com.allario.bx.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.allario.bx.AppTestBase;
import com.allario.bx.OAApplication;
import com.allario.bx.R;
import com.allario.bx.model.ApplyItem;
import com.allario.bx.model.UserInfo;
import com.allario.bx.view.MySideBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class SelPeopleTest extends AppTestBase {

	/**
	 * The expected All-tab rows: a pinyin letter header starts each group, followed by its names
	 * in order.
	 */
	private static final String ALL = "L:李四 S:孙七 W:吴九 王五 Y:演示用户 Z:周八 赵六 郑十";

	@Test
	public void allTabListsReadableUsersByPinyinFiltersAndJumpsToLetter() throws Exception {
		Activity all = tab(openPicker(form(drafts())), R.id.btn01);
		ListView lv = list(all);
		assertEquals(ALL, rows(lv, R.id.tv_username));
		// Filtering matches pinyin initials, an account number or a name character, and an empty
		// filter shows everyone again.
		filter(all, "ww", "W:王五");
		filter(all, "13800000004", "Z:赵六");
		filter(all, "李", "L:李四");
		filter(all, "", ALL);
		letter(all, 'W');
		// The L and S groups take rows 0 and 1, so touching W scrolls the list until position 2,
		// the start of the W group, is the first visible row.
		assertEquals(2, lv.getFirstVisiblePosition());
	}

	@Test
	public void sideBarLetterWithNoPeopleStoredYetKeepsTheAllTab() throws Exception {
		// nobody has logged in on this phone, so no people are stored
		Activity all = tab(Robolectric.buildActivity(SelPeopleTabActivity.class).setup().get(), R.id.btn01);
		assertEquals("", rows(list(all), R.id.tv_username));
		// Touching a letter with an empty list must still show that letter over the list.
		letter(all, 'W');
	}

	/** Touches a letter of the All tab's side bar; the letter shows large over the list. */
	private static void letter(Activity all, char c) {
		MySideBar bar = (MySideBar) all.findViewById(R.id.myView);
		// The bar is taken as 27 equal bands, '#' followed by A to Z, and y is the middle of the
		// letter's band; W is index 23, so y = height × 23.5 / 27.
		float y = bar.getHeight() * ("#ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(c) + 0.5f) / 27;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		// The idle runs the main-looper work that shows the touched letter before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("" + c, ((TextView) all.findViewById(R.id.tvLetter)).getText().toString());
	}

	@Test
	public void depTabShowsTreeFromRootExpandsCollapsesAndChoosesUser() throws Exception {
		SelPeopleTabActivity picker = openPicker(form(drafts()));
		ListView lv = list(tab(picker, R.id.btn02));
		// At first the tree shows only the root and its three departments.
		assertEquals("示例科技有限公司 市场部 技术部 财务部", rows(lv, R.id.tvText));
		// Tapping a department row inserts its users and subgroups below it; tapping it again
		// removes them, together with any subgroup expanded inside.
		tap(lv, 2);
		assertEquals("示例科技有限公司 市场部 技术部 赵六 周八 开发组 财务部", rows(lv, R.id.tvText));
		tap(lv, 5);
		assertEquals("示例科技有限公司 市场部 技术部 赵六 周八 开发组 孙七 郑十 财务部", rows(lv, R.id.tvText));
		tap(lv, 2);
		assertEquals("示例科技有限公司 市场部 技术部 财务部", rows(lv, R.id.tvText));
		tap(lv, 3);
		assertEquals("示例科技有限公司 市场部 技术部 财务部 王五", rows(lv, R.id.tvText));
		// Ticking the box of a user row selects that user and updates the count on the chosen
		// tab's button.
		lv.getAdapter().getView(4, null, lv).findViewById(R.id.chbSelect).performClick();
		assertEquals("示例科技有限公司 市场部 技术部 财务部 王五*", rows(lv, R.id.tvText));
		assertEquals("已选(1)", ((TextView) picker.findViewById(R.id.btn04)).getText().toString());
		assertEquals("王五*", rows((ListView) tab(picker, R.id.btn04).findViewById(R.id.lv_users), R.id.tv_username));
	}

	@Test
	public void submitReturnsChosenApproverWhichIsOfferedNextTime() throws Exception {
		Activity write = drafts();
		Activity form = form(write);
		SelPeopleTabActivity picker = openPicker(form);
		choose(picker, "李四");
		// btn_left finishes the picker; no result is handed back to the form here.
		click(picker, R.id.btn_left);
		assertTrue(picker.isFinishing());
		picker = openPicker(form);
		// Submitting with nobody ticked is refused with a toast, and the picker stays open.
		click(picker, R.id.apply_btn_submit);
		assertEquals("请选择审批人", toast());
		assertFalse(picker.isFinishing());
		choose(picker, "王五");
		ListView chosen = (ListView) tab(picker, R.id.btn04).findViewById(R.id.lv_users);
		assertEquals("王五*", rows(chosen, R.id.tv_username));
		// unticked on the 已选 tab, 王五 is no longer shown there when the tab is shown again
		tap(chosen, 0);
		tab(picker, R.id.btn01);
		tab(picker, R.id.btn04);
		shadowOf(Looper.getMainLooper()).idle();
		// After the tab is shown again and the looper idles, the chosen list has no rows left.
		assertEquals(0, chosen.getChildCount());
		choose(picker, "王五");
		submit(picker, form);
		assertEquals("王五", ((TextView) form.findViewById(R.id.et_approver)).getText().toString());
		// Backing out of the form and building it again must offer the submitted approver as the
		// first autocomplete suggestion once the field gets focus.
		form.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		form = form(write);
		AutoCompleteTextView approver = (AutoCompleteTextView) form.findViewById(R.id.et_approver);
		assertEquals("王五", approver.getAdapter().getItem(0));
		approver.requestFocus();
		assertTrue(approver.isPopupShowing());
		((ListPopupWindow) ReflectionHelpers.getField(approver, "mPopup")).performItemClick(0);
		assertEquals("王五", approver.getText().toString());
		click(form, R.id.apply_btn_submit);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "提交成功！".equals(toast());
			}
		});
	}

	@Test
	public void approverChosenInDetailGetsTheFormPassedOn() throws Exception {
		String sid = session("13800000001", "zs123456");
		// The form goes straight to user 2, the approver, so it awaits that account's decision.
		String form = post("/personoa/wipeout!subFormToAuditor.action", sid, "auditor", "2", "remark", "办公用品",
				"wipeoutIds", draft(sid) + ",").getString("id");
		// The login waits until the people are stored, so the picker's lists have rows.
		Activity no = loginWithData("13800000002", "ls123456");
		ListView lv = pending(no);
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		final Activity detail = next(no);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The approval area becomes visible once the detail has loaded, and only then is
				// the picker button used.
				return detail.findViewById(R.id.ly_appr).getVisibility() == View.VISIBLE;
			}
		});
		SelPeopleTabActivity picker = openPicker(detail);
		choose(picker, "王五");
		submit(picker, detail);
		assertEquals("王五", ((TextView) detail.findViewById(R.id.et_approver)).getText().toString());
		type(detail, R.id.et_approver_opi, "同意");
		click(detail, R.id.btn_pass);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "提交成功！".equals(toast());
			}
		});
		// The third account now finds the passed-on form in its pending list.
		ListView todo = pending(login("13800000003", "ww123456"));
		assertEquals(form, ((ApplyItem) todo.getItemAtPosition(1)).getId());
	}

	/** A double tap on 选择 opens two pickers; back on the first, its buttons switch its own tabs. */
	@Test
	public void firstPickerSwitchesItsOwnTabsAfterASecondOneClosed() throws Exception {
		Activity form = form(drafts());
		SelPeopleTabActivity first = openPicker(form);
		// Opening the second picker resets the tab cache, so this check reads the first picker's
		// TabHost directly instead of going through tab().
		click(openPicker(form), R.id.btn_left);
		click(first, R.id.btn02);
		assertEquals(1, first.getTabHost().getCurrentTab());
	}

	/** An earlier login today stored no departments (its download failed): the picker opens, empty. */
	@Test
	public void pickerOpensWithNoDepartmentsStored() throws Exception {
		draft(session("13800000001", "zs123456"));
		// Marks a download as done just now, so this login treats the data as current even though
		// none is stored.
		OAApplication.mprefs.edit().putLong("last_update_time", System.currentTimeMillis()).commit();
		Activity no = login("13800000001", "zs123456");
		click(no, R.id.left_draft_img);
		Activity write = next(no);
		waitRows(write, 1);
		openPicker(form(write));
		// After openPicker, shown holds the All tab of this picker.
		assertEquals("", rows(list(shown.get()), R.id.tv_username));
	}

	/** The pending list (待办) the login leads to, once loaded with its one form. */
	private static ListView pending(Activity no) throws Exception {
		waitRows(no, 1);
		return (ListView) no.findViewById(R.id.lv_exano);
	}

	/** Ticks the named user on the "All" tab. */
	private void choose(SelPeopleTabActivity picker, String name) throws Exception {
		ListView lv = list(tab(picker, R.id.btn01));
		// Every adapter item is a UserInfo, so an item index is also the row position that is
		// tapped.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (((UserInfo) lv.getAdapter().getItem(i)).getUserFullName().equals(name)) {
				tap(lv, i);
			}
		}
	}

	/** Submits the picker and hands its result back to the screen that opened it. */
	private void submit(SelPeopleTabActivity picker, Activity caller) {
		click(picker, R.id.apply_btn_submit);
		assertTrue(picker.isFinishing());
		// The result is delivered against the kept picker intent, which is the request the caller
		// started.
		shadowOf(caller).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	private static void tap(ListView lv, int position) {
		// The position is passed as the id too, as the lists here need no separate ids.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
	}

	private static ListView list(Activity tab) throws Exception {
		final ListView lv = (ListView) tab.findViewById(R.id.lv_users);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The tab fills its adapter asynchronously, so the list is returned only once an
				// adapter is set.
				return lv.getAdapter() != null;
			}
		});
		return lv;
	}

	private static void filter(Activity all, String text, final String expected) throws Exception {
		type(all, R.id.et_filter, text);
		final ListView lv = (ListView) all.findViewById(R.id.lv_users);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(lv, R.id.tv_username).equals(expected);
			}
		});
	}

	/** The texts of a list's rows, letter headers before their groups, "*" after ticked rows ("W:吴九 王五*"). */
	private static String rows(ListView lv, int textId) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			TextView cat = (TextView) row.findViewById(R.id.contactitem_catalog);
			// A letter header is visible only on the first row of its group.
			if (cat != null && cat.getVisibility() == View.VISIBLE) {
				sb.append(cat.getText()).append(':');
			}
			sb.append(((TextView) row.findViewById(textId)).getText());
			// Tree rows carry chbSelect and user rows carry chk_approver, so the text id decides
			// which box to read.
			CompoundButton box = (CompoundButton) row.findViewById(textId == R.id.tvText ? R.id.chbSelect : R.id.chk_approver);
			sb.append(box.isChecked() ? "* " : " ");
		}
		// trim drops the space left after the last row, and an empty list gives "".
		return sb.toString().trim();
	}

	/** Logs 张三 in, with one draft saved before by another client, and opens the drafts screen. */
	private Activity drafts() throws Exception {
		draft(session("13800000001", "zs123456"));
		Activity no = loginWithData("13800000001", "zs123456");
		click(no, R.id.left_draft_img);
		Activity write = next(no);
		waitRows(write, 1);
		return write;
	}

	/** Ticks the first draft and builds a claim form of it. */
	private static Activity form(Activity write) throws Exception {
		ListView lv = (ListView) write.findViewById(R.id.lv_exano);
		// Position 1 holds the single draft, and ticking it is needed before the commit builds a
		// form.
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.checkBox).performClick();
		click(write, R.id.tv_commite);
		return next(write);
	}

	/** Logs in and waits until the users and departments the server sent are stored. */
	private static Activity loginWithData(String user, String pwd) throws Exception {
		Activity a = login(user, pwd);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// last_update_time becomes positive once the downloaded users and departments have
				// been stored.
				return OAApplication.mprefs.getLong("last_update_time", 0) > 0;
			}
		});
		return a;
	}

	private SelPeopleTabActivity openPicker(Activity screen) throws Exception {
		click(screen, R.id.btn_selpeople);
		// The intent is kept so that submit can hand the picker's result back against it.
		pickerIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
		SelPeopleTabActivity picker = Robolectric.buildActivity(SelPeopleTabActivity.class, pickerIntent).setup().get();
		// The cached tab activities belong to the previous picker, so they are dropped for the new
		// one.
		tabs.clear();
		shown = null;
		tab(picker, R.id.btn01);
		return picker;
	}

	private Intent pickerIntent;
	private final Map<Integer, ActivityController<Activity>> tabs = new HashMap<Integer, ActivityController<Activity>>();
	private ActivityController<Activity> shown;

	/**
	 * Clicks a tab button and returns the tab's activity. Robolectric's TabHost only records the
	 * tabs, so this does what the picker's LocalActivityManager does on a phone: the tab's activity
	 * is created once from the tab's intent, with the picker as parent, and resumed while shown.
	 */
	@SuppressWarnings("unchecked")
	private Activity tab(SelPeopleTabActivity picker, int button) throws Exception {
		click(picker, button);
		TabHost host = picker.getTabHost();
		// The tab being left is paused first, so at most one tab activity is resumed at a time.
		if (shown != null) {
			shown.pause();
		}
		shown = tabs.get(host.getCurrentTab());
		if (shown == null) {
			// The first visit builds the activity from the intent in the tab's spec, makes the
			// picker its parent and caches it under the tab index; later visits only resume it.
			Intent intent = shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent();
			shown = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
			shadowOf(shown.get()).setParent(picker);
			shown.setup();
			tabs.put(host.getCurrentTab(), shown);
		} else {
			shown.resume();
		}
		return shown.get();
	}

	/** Saves a draft item as another client; returns its id. */
	private static String draft(String sid) throws Exception {
		return post("/personoa/wipeout!saveWipeout.action", sid, "wipeout.id", "", "wipeout.type", "04",
				"wipeout.money", "120", "wipeout.place", "", "wipeout.customer", "", "wipeout.remark", "打印纸",
				"wipeout.beginDate", "2026-12-01").getString("id");
	}
}

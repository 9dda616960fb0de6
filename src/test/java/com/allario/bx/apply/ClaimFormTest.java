/*
 * Runs the claim-form flow end to end. Helpers at the bottom seed draft items and submitted forms
 * through post calls made as the applicant. Each test then logs in through the UI and drives the
 * drafts pane, the form, the approval detail and the four lists. A screen is reached by clicking
 * and then taking the activity that click started, so each click must come before its matching
 * next call. Rows are read back as their text views joined with "|", and the contains checks match
 * against that string; waits poll until asynchronously loaded lists or totals settle.
 */
package com.allario.bx.apply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.allario.bx.AppTestBase;
import com.allario.bx.R;
import com.allario.bx.common.InviteFriendActivity;
import com.allario.bx.common.SelPeopleTabActivity;
import com.allario.bx.common.SettingActivity;
import com.allario.bx.model.UserInfo;

import org.junit.Test;

import java.util.concurrent.Callable;

/** Claim forms: build, submit, the four lists, detail, pass on, final approval, send back and resubmit. */
public class ClaimFormTest extends AppTestBase {

	/**
	 * Phone number and password of the applicant account. The auditor ids "2" and "3" passed to
	 * form and pick belong to the accounts that log in right after, as their pending lists show.
	 */
	private static final String ZS = "13800000001", ZS_PWD = "zs123456";

	@Test
	public void applicantBuildsFormFromDraftsAndSubmitsIt() throws Exception {
		// A server session for the applicant, used to seed three drafts without the UI.
		String sid = session(ZS, ZS_PWD);
		item(sid, "30");
		item(sid, "30.25");
		item(sid, "12.50");
		Activity home = login(ZS, ZS_PWD);
		click(home, R.id.left_draft_img);
		final Activity drafts = next(home);
		waitRows(drafts, 3);
		// Ticks every draft so the form is built from all three.
		for (int i = 0; i < 3; i++) {
			rowView(drafts, i).findViewById(R.id.checkBox).performClick();
		}
		click(drafts, R.id.tv_commite);
		final Activity form = next(drafts);
		// 30 + 30.25 + 12.50 = 72.75.
		assertEquals("￥72.75", text(form, R.id.tv_sum));
		// decimal amounts when a line is edited or cancelled (were Integer.parseInt, S10)
		ViewGroup lines = (ViewGroup) form.findViewById(R.id.apply_listview);
		lines.getChildAt(0).findViewById(R.id.apply_tv_modif).performClick();
		editAmount(form, "20.75");
		waitText(form, R.id.tv_sum, "￥81.0");
		lines.getChildAt(1).findViewById(R.id.apply_tv_cancel).performClick();
		assertEquals("￥50.75", text(form, R.id.tv_sum));
		lines.getChildAt(0).findViewById(R.id.apply_tv_cancel).performClick();
		assertEquals("￥30.0", text(form, R.id.tv_sum));
		assertEquals(1, lines.getChildCount());
		pick(form, "2", "李四");
		type(form, R.id.et_remark, "出差");
		click(form, R.id.apply_btn_submit);
		// A successful submit lands on the in-progress list. Its one row shows the amount without
		// decimals, the applicant and the chosen approver.
		Activity doing = next(form);
		assertEquals("提交成功！", toast());
		assertTrue(doing instanceof ApplyAskForActivity);
		waitRows(doing, 1);
		assertTrue(row(doing, 0), row(doing, 0).contains("报销金额:￥30|张三|") && row(doing, 0).contains("当前审批人：李四"));
	}

	/** Lines edited again, cancelled after edits, an id that ends another's: place, total and ids sent hold. */
	@Test
	public void formLinesEditedAgainAndCancelledKeepPlaceTotalAndIds() throws Exception {
		String sid = session(ZS, ZS_PWD);
		// a is the id the server gave the 10 draft.
		String a = item(sid, "10");
		// an item with many files takes the ids up to "1" + a (e.g. 106 and 1106); it is deleted again
		Object[] kv = new Object[2 * (Integer.parseInt("1" + a) - Integer.parseInt(a))];
		// Worked size: for a = 106 the array has 2 × (1106 − 106) = 2000 slots. That is two field
		// pairs, then 998 one-byte files under keys "f4", "f6" and so on up to "f1998".
		kv[0] = "wipeout.type";
		kv[1] = "04";
		kv[2] = "wipeout.money";
		kv[3] = "1";
		for (int i = 4; i < kv.length; i += 2) {
			kv[i] = "f" + i;
			kv[i + 1] = new byte[1];
		}
		// The filler is saved and deleted at once, so it only consumes ids.
		String filler = post("/personoa/wipeout!saveWipeout.action", sid, kv).getString("id");
		post("/personoa/wipeout!deleteWipeouts.action", sid, "wipeoutIds", filler);
		// The 20 draft must get "1" + a, an id whose tail is the 10 draft's id; the 40 draft is
		// saved after it.
		assertEquals("1" + a, item(sid, "20"));
		item(sid, "40");
		Activity home = login(ZS, ZS_PWD);
		click(home, R.id.left_draft_img);
		Activity drafts = next(home);
		waitRows(drafts, 3);
		for (int i = 0; i < 3; i++) {
			rowView(drafts, i).findViewById(R.id.checkBox).performClick();
		}
		click(drafts, R.id.tv_commite);
		Activity form = next(drafts);
		ViewGroup lines = (ViewGroup) form.findViewById(R.id.apply_listview);
		// Lines are shown newest first, with amounts without decimals.
		assertEquals("￥40|￥20|￥10|", amounts(lines));
		edit(form, 0, "44", "￥74.0");
		edit(form, 1, "25", "￥79.0");
		edit(form, 0, "50", "￥85.0");
		assertEquals("￥50|￥25|￥10|", amounts(lines));
		lines.getChildAt(0).findViewById(R.id.apply_tv_cancel).performClick();
		assertEquals("￥25|￥10|", amounts(lines));
		lines.getChildAt(1).findViewById(R.id.apply_tv_cancel).performClick();
		assertEquals("￥25.0", text(form, R.id.tv_sum));
		// the last line left, edited after the lines before it were cancelled
		edit(form, 0, "26", "￥26.0");
		assertEquals("￥26|", amounts(lines));
		pick(form, "2", "李四");
		// a space after the name, as keyboards add one
		type(form, R.id.et_approver, "李四 ");
		// The only line left is the "1" + a draft. A submitted total of 26 rather than 36 shows
		// that the 10 draft, whose id a ends "1" + a, was not sent with it.
		click(form, R.id.apply_btn_submit);
		Activity doing = next(form);
		assertEquals("提交成功！", toast());
		waitRows(doing, 1);
		assertTrue(row(doing, 0), row(doing, 0).contains("报销金额:￥26|张三|") && row(doing, 0).contains("当前审批人：李四"));
	}

	@Test
	public void pendingListShowsFormsWithBadgeAndPullRefreshes() throws Exception {
		// One form with a 15 draft, sent to user 2; that user's login opens straight on the
		// pending list.
		form("2", "15");
		final Activity pending = login("13800000002", "ls123456");
		assertTrue(pending instanceof ApplyNoActivity);
		waitRows(pending, 1);
		assertTrue(row(pending, 0), row(pending, 0).contains("报销金额:￥15|张三|"));
		// The badge counts pending forms.
		waitText(pending, R.id.news, "1");
		assertEquals(View.VISIBLE, pending.findViewById(R.id.news).getVisibility());
		// This second form arrives after the list has loaded, so only a refresh can show it.
		form("2", "16");
		ListView lv = (ListView) pending.findViewById(R.id.lv_exano);
		// A drag from y 10 to 900 on the list acts as pull-to-refresh; all three events share one
		// down time.
		long t = SystemClock.uptimeMillis();
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 900, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 900, 0));
		// The newer form comes first.
		waitRows(pending, 2);
		assertTrue(row(pending, 0), row(pending, 0).contains("报销金额:￥16|"));
	}

	@Test
	public void leftMenuMovesBetweenTheLists() throws Exception {
		Activity a = login(ZS, ZS_PWD);
		// Parallel arrays: the i-th menu entry must open the i-th list class.
		int[] menu = { R.id.left_activity_img, R.id.left_older_apply_img, R.id.left_history_img, R.id.left_news_img };
		Class<?>[] lists = { ApplyYesActivity.class, ApplyAskForActivity.class, ApplyHistoryActivity.class, ApplyNoActivity.class };
		for (int i = 0; i < menu.length; i++) {
			click(a, menu[i]);
			// Each list finishes itself when moving to another, so screens do not pile up.
			assertTrue(a.isFinishing());
			a = next(a);
			assertEquals(lists[i], a.getClass());
		}
		// The invite and settings entries are checked from the last list reached, which stays
		// open.
		click(a, R.id.left_ivent_img);
		assertTrue(next(a) instanceof InviteFriendActivity);
		click(a, R.id.back_to_home);
		assertTrue(next(a) instanceof SettingActivity);
	}

	@Test
	public void fullPageBringsLoadMoreFooterWhichAppendsNextPage() throws Exception {
		// Sixteen forms with amounts 1 to 16; the pending list's first page holds 15 of them.
		for (int i = 1; i <= 16; i++) {
			form("2", "" + i);
		}
		Activity pending = login("13800000002", "ls123456");
		waitRows(pending, 15);
		// both first-page loads (onCreate, onResume) must be in before paging
		Thread.sleep(500);
		waitRows(pending, 15);
		ListView lv = (ListView) pending.findViewById(R.id.lv_exano);
		// A full page adds one footer, which the adapter returns at its last position.
		assertEquals(1, lv.getFooterViewsCount());
		View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		assertEquals(R.id.listview_footer_id, footer.getId());
		// Clicking the footer loads the next page. The 16th row is the oldest form, amount 1.
		footer.performClick();
		waitRows(pending, 16);
		assertTrue(row(pending, 15), row(pending, 15).contains("报销金额:￥1|"));
	}

	@Test
	public void applicantSeesDetailWithItemsAttachmentsAndTrail() throws Exception {
		String sid = session(ZS, ZS_PWD);
		// One 88 draft with a receipt.jpg attachment, submitted to user 2 with a trailing comma
		// after the id, as form() also sends.
		submit(sid, "2", item(sid, "88", "receipt.jpg") + ",");
		Activity home = login(ZS, ZS_PWD);
		click(home, R.id.left_older_apply_img);
		Activity doing = next(home);
		final Activity detail = openRow(doing, 0);
		// Waiting for the applicant's name makes sure the asynchronously loaded detail is in place
		// before the other reads.
		waitText(detail, R.id.tv_applyer_name, "张三");
		assertEquals("￥88", text(detail, R.id.tv_sum));
		// The reason is the remark that submit always sends.
		assertEquals("差旅", text(detail, R.id.tv_reason));
		String items = texts(detail.findViewById(R.id.apply_listview));
		assertTrue(items, items.contains("办公") && items.contains("￥88") && items.contains("receipt.jpg"));
		String trail = texts(detail.findViewById(R.id.apply_approve));
		// The trail row for the approver still to act shows the pending status.
		assertTrue(trail, trail.contains("李四|") && trail.contains("待审核"));
		// not the current approver: no approval area, no resubmit button
		assertEquals(View.GONE, detail.findViewById(R.id.ly_apply_approve).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.apply_btn_submit).getVisibility());
	}

	@Test
	public void approverPassesFormToNextApprover() throws Exception {
		form("2", "50");
		Activity detail = openRow(login("13800000002", "ls123456"), 0);
		// The approval area appears only after the detail has loaded for the current approver.
		waitVisible(detail, R.id.ly_apply_approve);
		// This approver is not the last one, so the next-approver row is shown.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ly_appr).getVisibility());
		type(detail, R.id.et_approver_opi, "同意");
		pick(detail, "3", "王五");
		// a space after the name, as keyboards add one
		type(detail, R.id.et_approver, "王五 ");
		click(detail, R.id.btn_pass);
		Activity done = next(detail);
		assertEquals("提交成功！", toast());
		// After passing, the approver lands on the done list, where the form names the next
		// approver.
		assertTrue(done instanceof ApplyYesActivity);
		waitRows(done, 1);
		assertTrue(row(done, 0), row(done, 0).contains("当前审批人：王五"));
		// The next approver's login shows the form as pending.
		Activity pending = login("13800000003", "ww123456");
		waitRows(pending, 1);
		assertTrue(row(pending, 0), row(pending, 0).contains("报销金额:￥50|张三|"));
	}

	@Test
	public void managerGivesFinalApprovalAndFormIsFinished() throws Exception {
		// Sent straight to user 3, whose detail hides the next-approver row.
		form("3", "60");
		Activity detail = openRow(login("13800000003", "ww123456"), 0);
		waitVisible(detail, R.id.ly_apply_approve);
		// a wipeout manager picks no next approver
		assertEquals(View.GONE, detail.findViewById(R.id.ly_appr).getVisibility());
		type(detail, R.id.et_approver_opi, "批准");
		// Passing with no next approver ends the chain. The applicant's history list then shows
		// the form with the status 已放款.
		click(detail, R.id.btn_pass);
		assertTrue(next(detail) instanceof ApplyYesActivity);
		Activity home = login(ZS, ZS_PWD);
		click(home, R.id.left_history_img);
		Activity finished = next(home);
		waitRows(finished, 1);
		assertTrue(row(finished, 0), row(finished, 0).contains("报销金额:￥60|") && row(finished, 0).contains("已放款"));
	}

	@Test
	public void sentBackFormIsRebuiltEditedAndResubmitted() throws Exception {
		form("2", "40");
		final Activity detail = openRow(login("13800000002", "ls123456"), 0);
		waitVisible(detail, R.id.ly_apply_approve);
		// Rejecting with an empty opinion only shows a toast.
		click(detail, R.id.btn_nopass);
		assertEquals("请填写原因!", toast());
		// Draining the looper lets any start posted by the click run before the check that none
		// happened.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(detail).getNextStartedActivity());
		type(detail, R.id.et_approver_opi, "票据不全");
		click(detail, R.id.btn_nopass);
		// With a reason given, the approver lands on the done list and the form goes back to the
		// applicant.
		assertTrue(next(detail) instanceof ApplyYesActivity);
		Activity home = login(ZS, ZS_PWD);
		click(home, R.id.left_older_apply_img);
		Activity doing = next(home);
		waitRows(doing, 1);
		assertTrue(row(doing, 0), row(doing, 0).contains("退回"));
		Activity back = openRow(doing, 0);
		// For a returned form, the applicant's detail shows the submit button, relabelled to
		// rebuild the form.
		waitVisible(back, R.id.apply_btn_submit);
		assertEquals("重新生成报销单", text(back, R.id.apply_btn_submit));
		click(back, R.id.apply_btn_submit);
		Activity form = next(back);
		// The rebuilt form starts from the returned 40 line.
		waitText(form, R.id.tv_sum, "￥40.0");
		((ViewGroup) form.findViewById(R.id.apply_listview)).getChildAt(0).findViewById(R.id.apply_tv_modif).performClick();
		editAmount(form, "45.5");
		waitText(form, R.id.tv_sum, "￥45.5");
		pick(form, "2", "李四");
		click(form, R.id.apply_btn_submit);
		Activity resubmitted = next(form);
		// The resubmitted form shows as one row on the screen the submit opened, with the new
		// total and approver.
		waitRows(resubmitted, 1);
		assertTrue(row(resubmitted, 0), row(resubmitted, 0).contains("报销金额:￥45.5|") && row(resubmitted, 0).contains("当前审批人：李四"));
	}

	// ------------------------------------------------------------ screens

	/** Drives the edit screen the form opened for a line: new amount, save, then hands the return to the form. */
	private static void editAmount(Activity form, String amount) throws Exception {
		// The edit screen is the activity the form started when the line's edit link was clicked.
		final Activity modify = next(form);
		// Waits until the screen shows the line's saved amount before typing a new one.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(modify, R.id.et_sum).length() > 0;
			}
		});
		type(modify, R.id.et_sum, amount);
		click(modify, R.id.apply_btn_submit);
		// Saving finishes the edit screen; the toast is read only after that.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return modify.isFinishing();
			}
		});
		assertEquals("修改成功！", toast());
		// Robolectric does not pass a finished screen's result back by itself, so it is delivered
		// here: cancelled and with no data. Callers still wait for the form's total to change
		// after it.
		shadowOf(form).receiveResult(modify.getIntent(), Activity.RESULT_CANCELED, null);
	}

	/** Opens the edit screen of the form's line, saves the amount and waits for the form's total. */
	private static void edit(Activity form, int line, String amount, String total) throws Exception {
		((ViewGroup) form.findViewById(R.id.apply_listview)).getChildAt(line).findViewById(R.id.apply_tv_modif).performClick();
		editAmount(form, amount);
		waitText(form, R.id.tv_sum, total);
	}

	/** The amounts of the form's lines, each followed by "|". */
	private static String amounts(ViewGroup lines) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < lines.getChildCount(); i++) {
			b.append(((TextView) lines.getChildAt(i).findViewById(R.id.apply_tv_sume_edit)).getText()).append("|");
		}
		return b.toString();
	}

	/** Answers the people picker the screen started with that user. */
	private static void pick(Activity a, String id, String name) {
		// The click must start the people picker. Its intent is taken off the started list and
		// answered as if the user with that id and name had been chosen.
		click(a, R.id.btn_selpeople);
		Intent picker = shadowOf(a).getNextStartedActivity();
		assertEquals(SelPeopleTabActivity.class.getName(), picker.getComponent().getClassName());
		UserInfo u = new UserInfo();
		u.setUserId(id);
		u.setUserFullName(name);
		// The chosen user travels in the extra "result".
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("result", u));
		// The screen copies the name into the approver field.
		assertEquals(name, text(a, R.id.et_approver));
	}

	/**
	 * Clicks the i-th data row and returns the detail screen it opened. Positions count header
	 * views first, so with one header, row 0 is position 1.
	 */
	private static Activity openRow(final Activity list, int i) throws Exception {
		waitRows(list, i + 1);
		ListView lv = (ListView) list.findViewById(R.id.lv_exano);
		int pos = i + lv.getHeaderViewsCount();
		// The same number is passed as both position and id.
		lv.performItemClick(rowView(list, i), pos, pos);
		Activity detail = next(list);
		assertTrue(detail instanceof ApplyDetailActivity);
		return detail;
	}

	/**
	 * Builds a fresh view for the i-th data row from the adapter, skipping header positions, so
	 * rows off screen can be read too.
	 */
	private static View rowView(Activity a, int i) {
		ListView lv = (ListView) a.findViewById(R.id.lv_exano);
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	/** The texts of a list row, each followed by "|". */
	private static String row(Activity a, int i) {
		return texts(rowView(a, i));
	}

	/**
	 * Collects text depth first. A text view (buttons and edit fields included) yields its text
	 * plus "|", a group yields its children's texts in order, and any other view yields nothing;
	 * for example, "a" followed by a group holding "b" gives "a|b|".
	 */
	private static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "|";
		}
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				b.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return b.toString();
	}

	/**
	 * The id must name a text view on the activity's screen.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Polls until the view shows exactly s, so a total such as "￥81.0" must match down to its
	 * decimal.
	 */
	private static void waitText(final Activity a, final int id, final String s) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return s.equals(text(a, id));
			}
		});
	}

	private static void waitVisible(final Activity a, final int id) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.findViewById(id).getVisibility() == View.VISIBLE;
			}
		});
	}

	// ------------------------------------------------------------ seeding as another client (张三)

	/** Saves drafts with those amounts and submits them as one form to the auditor (user id). */
	private static void form(String auditor, String... amounts) throws Exception {
		// Opens a new applicant session on each call and saves each amount as its own draft. The
		// ids are joined with a trailing comma, for example "7,8,".
		String sid = session(ZS, ZS_PWD);
		StringBuilder ids = new StringBuilder();
		for (String m : amounts) {
			ids.append(item(sid, m)).append(",");
		}
		submit(sid, auditor, ids.toString());
	}

	private static void submit(String sid, String auditor, String ids) throws Exception {
		// Sends the fixed remark "差旅", which the detail test reads back as the reason.
		post("/personoa/wipeout!subFormToAuditor.action", sid, "auditor", auditor, "remark", "差旅", "wipeoutIds", ids);
	}

	/** Saves a draft office item (type 04) with the amount, and an attachment if a file name is given; returns its id. */
	private static String item(String sid, String money, String... file) throws Exception {
		// With no file name, the last key/value pair passed is null, null.
		return post("/personoa/wipeout!saveWipeout.action", sid, "wipeout.type", "04", "wipeout.money", money,
				"wipeout.place", "北京", "wipeout.beginDate", "2025-03-05", file.length > 0 ? file[0] : null,
				file.length > 0 ? "receipt".getBytes("UTF-8") : null).getString("id");
	}
}

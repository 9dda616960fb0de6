/*
 * Exercises single claim items through the UI. An entry pane on the list screens checks its fields
 * in a fixed order, collects attachments from the file browser, gallery and camera into
 * attach_layout, and saves the item, which then shows on the drafts list. Other tests open a saved
 * item in the edit screen to change its fields and attachments, delete a draft by a long press,
 * and edit an item of a form an approver sent back. Helpers drive dialogs and started activities
 * by hand, taking each for-result intent off Robolectric's lists and feeding its result back.
 */
package com.allario.bx.apply;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.allario.bx.AppTestBase;
import com.allario.bx.R;
import com.allario.bx.config.FilePathConfig;
import com.allario.bx.view.ExDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** Claim items (U13, U14, U11, B10, B11): fill, attach, save, list, edit and delete. */
public class ClaimItemTest extends AppTestBase {

	/**
	 * Files written anew by files() before each test.
	 */
	private File txt, png;

	@Before
	public void files() throws Exception {
		// Absolute, because browse walks the file browser from the root through each part of the
		// path.
		File dir = new File("target/claimfiles").getAbsoluteFile();
		dir.mkdirs();
		// Files.write returns the path it wrote, here turned back into a File.
		txt = Files.write(new File(dir, "a.txt").toPath(), "票据A".getBytes("UTF-8")).toFile();
		png = Files.write(new File(dir, "b.png").toPath(), "png".getBytes("UTF-8")).toFile();
	}

	@Test
	public void fillAndSaveItemThenDraftsListIt() throws Exception {
		Activity no = login("13800000001", "zs123456");
		// Waits until the list's first load has finished with no rows.
		waitRows(no, 0);
		fill(no, R.id.appr_btn_traffic, "12.5", "北京", "客户甲");
		click(no, R.id.apply_btn_submit);
		Activity write = next(no);
		assertEquals("报销申请单保存成功!", toast());
		assertTrue(write instanceof ApplyWriteActivity);
		waitRows(write, 1);
		// The first item is read at adapter position 1, the same offset openRow uses.
		View row = list(write).getAdapter().getView(1, null, list(write));
		// The row shows the amount in tv_type and the type name in tv_creator.
		assertEquals("报销金额:￥12.5", text(row, R.id.tv_type));
		assertEquals("交通费", text(row, R.id.tv_creator));
	}

	@Test
	public void saveChecksToastAndSendNothing() throws Exception {
		Activity no = login("13800000001", "zs123456");
		waitRows(no, 0);
		// Each refused save names the first missing field. The fields are then filled one at a
		// time in that order: type, amount, date, place, client.
		refused(no, "请选择申请类型!");
		// This type shows the ly_depat block, and the client is then asked for.
		click(no, R.id.appr_btn_stay);
		assertEquals(View.VISIBLE, no.findViewById(R.id.ly_depat).getVisibility());
		refused(no, "请输入金额!");
		type(no, R.id.et_sum, "8");
		refused(no, "请选择日期!");
		pickDate(no);
		refused(no, "请填写地点!");
		type(no, R.id.et_addres, "上海");
		refused(no, "请填写客户!");
		// Switching to this type hides ly_depat again.
		click(no, R.id.appr_btn_otherone);
		assertEquals(View.GONE, no.findViewById(R.id.ly_depat).getVisibility());
		// The drafts list loads with no rows, so none of the refused saves reached the server.
		click(no, R.id.left_draft_img);
		waitRows(next(no), 0);
	}

	/** Cancel and a provider's uri with no file path add nothing, a removed file is not sent, the 在办 photo works. */
	@Test
	public void attachFileGalleryAndPhotoUploadedWithItem() throws Exception {
		Activity no = login("13800000001", "zs123456");
		waitRows(no, 0);
		click(no, R.id.left_older_apply_img);
		Activity ask = next(no);
		assertTrue(ask instanceof ApplyAskForActivity);
		waitRows(ask, 0);
		// a.txt, picked through the file browser.
		browse(ask, txt);
		Intent gallery = chooser(ask);
		// The chooser wraps an image-only pick intent.
		assertEquals("image/*", ((Intent) gallery.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		// A file uri from the gallery adds b.png.
		shadowOf(ask).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		shadowOf(ask).receiveResult(chooser(ask), Activity.RESULT_CANCELED, null);
		// A documents-provider uri has no file path, so it is refused with a toast and adds
		// nothing.
		shadowOf(ask).receiveResult(chooser(ask), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.providers.media.documents/document/image%3A5")));
		assertEquals("上传失败,附件类型无法识别", toast());
		String photo = photo(ask);
		// a.txt, b.png and the photo.
		assertEquals(names(ask).toString(), 3, names(ask).size());
		((LinearLayout) ask.findViewById(R.id.attach_layout)).getChildAt(1).findViewById(R.id.imgbtn_del).performClick();
		// Child 1 was b.png, so removing it leaves the text file and the photo.
		assertEquals("[a.txt, " + photo + "]", names(ask).toString());
		// An office item is accepted with an empty client.
		fill(ask, R.id.appr_btn_office, "20", "上海", "");
		click(ask, R.id.apply_btn_submit);
		Activity write = next(ask);
		assertEquals("报销申请单保存成功!", toast());
		waitRows(write, 1);
		// Opening the saved draft shows the attachments held for it; they are sorted so the check
		// does not depend on their order.
		List<String> uploaded = names(openRow(write, 0));
		Collections.sort(uploaded);
		assertEquals("[" + photo + ", a.txt]", uploaded.toString());
	}

	/** Two items saved on the drafts pane; the second goes without the first one's file. */
	@Test
	public void draftsRefreshAndLongPressDelete() throws Exception {
		Activity no = login("13800000001", "zs123456");
		waitRows(no, 0);
		click(no, R.id.left_draft_img);
		Activity write = next(no);
		waitRows(write, 0);
		// The file is picked on the drafts pane itself.
		browse(write, txt);
		fill(write, R.id.appr_btn_office, "20", "上海", "");
		saveOnPane(write);
		// Saving clears the pane's attachments, so the next item starts with none.
		assertEquals(0, names(write).size());
		waitRows(write, 1);
		fill(write, R.id.appr_btn_otherone, "30", "广州", "");
		saveOnPane(write);
		// A drag down in two moves, dispatched as a real touch stream, pulls the list to refresh
		// so it shows the second item.
		ListView lv = list(write);
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 200, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 100, 500, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 500, 0));
		waitRows(write, 2);
		// The newer item, 30, is first, at position 1.
		assertEquals("报销金额:￥30", text(lv.getAdapter().getView(1, null, lv), R.id.tv_type));
		// a held finger on the second row asks to delete it and opens no edit screen
		View held = lv.getChildAt(2 - lv.getFirstVisiblePosition());
		// Position 2 is the second item, the 20 one. Its on-screen child is found by subtracting
		// the first visible position, and the press lands at mid-row height.
		float y = held.getTop() + held.getHeight() / 2f;
		t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		// Holding for a second of looper time passes the long-press timeout before the finger
		// lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// The long press must not also count as a click that opens the edit screen.
		assertNull(shadowOf(write).getNextStartedActivity());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitRows(write, 1);
		assertEquals("删除成功!", toast());
		// The remaining row is the 30 item. It opens with no attachments, so the a.txt picked for
		// the deleted 20 item was not sent with it.
		Activity modify = openRow(write, 0);
		assertEquals("30", value(modify, R.id.et_sum));
		assertEquals(0, names(modify).size());
	}

	/** The server is gone, so 在办, 完成 and 待办 load nothing; a photo still attaches on each. */
	@Test
	public void photoOnListsThatLoadedNothing() throws Exception {
		Activity a = login("13800000001", "zs123456");
		waitRows(a, 0);
		// With the server stopped, the lists' loads fail; the entry pane must still take a photo.
		server.stop();
		// Each menu entry is clicked on the screen the previous one opened.
		for (int menu : new int[] { R.id.left_older_apply_img, R.id.left_history_img, R.id.left_news_img }) {
			click(a, menu);
			a = next(a);
			String photo = photo(a);
			assertEquals("[" + photo + "]", names(a).toString());
		}
	}

	@Test
	public void editDraftItemAndOpenItsAttachment() throws Exception {
		Activity no = login("13800000001", "zs123456");
		waitRows(no, 0);
		// Two files on a traffic item.
		browse(no, txt);
		browse(no, png);
		fill(no, R.id.appr_btn_traffic, "12.5", "北京", "客户甲");
		click(no, R.id.apply_btn_submit);
		Activity write = next(no);
		waitRows(write, 1);
		Activity modify = openRow(write, 0);
		assertEquals("2024-05-06", value(modify, R.id.et_startdate));
		assertEquals("北京", value(modify, R.id.et_addres));
		assertEquals("客户甲", value(modify, R.id.et_client));
		// A traffic item shows ly_depat in the edit screen as well.
		assertEquals(View.VISIBLE, modify.findViewById(R.id.ly_depat).getVisibility());
		List<String> saved = names(modify);
		Collections.sort(saved);
		assertEquals("[a.txt, b.png]", saved.toString());
		((LinearLayout) modify.findViewById(R.id.attach_layout)).getChildAt(names(modify).indexOf("a.txt"))
				.findViewById(R.id.tv_attachementname).performClick();
		// Tapping an attachment name downloads it; the toast marks the end of the download.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "文件a.txt下载成功".equals(toast());
			}
		});
		// The downloaded copy must match the original byte for byte.
		assertArrayEquals(Files.readAllBytes(txt.toPath()),
				Files.readAllBytes(new File(FilePathConfig.getOpenFilePath("a.txt")).toPath()));
		// 删除 the saved b.png; 拍照: the camera writes the EXTRA_OUTPUT file
		((LinearLayout) modify.findViewById(R.id.attach_layout)).getChildAt(names(modify).indexOf("b.png"))
				.findViewById(R.id.imgbtn_del).performClick();
		// Unlike on the entry pane, the edit screen's camera intent names an output file. The test
		// writes that file itself and returns no data.
		click(modify, R.id.btn_photo);
		Intent cam = startedForResult(modify);
		File shot = new File(((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.write(shot.toPath(), "jpg".getBytes("UTF-8"));
		shadowOf(modify).receiveResult(cam, Activity.RESULT_OK, null);
		// With b.png removed, the shot follows a.txt.
		assertEquals("[a.txt, " + shot.getName() + "]", names(modify).toString());
		click(modify, R.id.appr_btn_office);
		type(modify, R.id.et_sum, "30");
		click(modify, R.id.apply_btn_submit);
		waitFinished(modify, "修改成功！");
		// Reopened from the drafts list, the item shows the new amount, the same attachments and,
		// for the office type, no ly_depat.
		modify = openRow(write, 0);
		assertEquals("30", value(modify, R.id.et_sum));
		assertEquals("[a.txt, " + shot.getName() + "]", names(modify).toString());
		assertEquals(View.GONE, modify.findViewById(R.id.ly_depat).getVisibility());
	}

	@Test
	public void editItemOfReturnedFormSavesBack() throws Exception {
		// Seeded over HTTP: the applicant saves an item and submits it to user 2, who sends it
		// back.
		String zs = session("13800000001", "zs123456");
		String item = post("/personoa/wipeout!saveWipeout.action", zs, "wipeout.type", "04", "wipeout.money", "20",
				"wipeout.place", "上海", "wipeout.beginDate", "2024-05-06").getString("id");
		String form = post("/personoa/wipeout!subFormToAuditor.action", zs, "auditor", "2", "wipeoutIds", item).getString("id");
		String ls = session("13800000002", "ls123456");
		assertTrue(post("/personoa/wipeout!backToApplyer.action", ls, "wipeoutId", form).getBoolean("success"));
		Activity no = login("13800000001", "zs123456");
		waitRows(no, 0);
		click(no, R.id.left_older_apply_img);
		Activity ask = next(no);
		waitRows(ask, 1);
		final Activity detail = openRow(ask, 0);
		// The rebuild button shows only after the returned form's detail has loaded.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return detail.findViewById(R.id.apply_btn_submit).getVisibility() == View.VISIBLE;
			}
		});
		click(detail, R.id.apply_btn_submit);
		final Activity creat = next(detail);
		// The rebuilt form's lines load asynchronously, and the edit link appears with them.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return creat.findViewById(R.id.apply_tv_modif) != null;
			}
		});
		// findViewById returns the first match, so this edits the form's only line.
		click(creat, R.id.apply_tv_modif);
		Activity modify = loaded(next(creat));
		assertEquals("20", value(modify, R.id.et_sum));
		type(modify, R.id.et_sum, "25");
		click(modify, R.id.apply_btn_submit);
		waitFinished(modify, "修改成功！");
		// Reopening shows 25, so the edit was saved back to the returned form's item.
		click(creat, R.id.apply_tv_modif);
		assertEquals("25", value(loaded(next(creat)), R.id.et_sum));
	}

	// ---------------------------------------------------------------- helpers

	private static void fill(Activity a, int typeButton, String sum, String place, String client) {
		// The type button goes first because the type decides whether ly_depat shows; an empty
		// client leaves that field blank.
		click(a, typeButton);
		type(a, R.id.et_sum, sum);
		pickDate(a);
		type(a, R.id.et_addres, place);
		type(a, R.id.et_client, client);
		type(a, R.id.et_remark, "备注");
	}

	private static void pickDate(Activity a) {
		click(a, R.id.et_startdate);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based here, so 4 is May and the field reads "2024-05-06".
		d.updateDate(2024, 4, 6);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs anything the dialog's click posted before the field is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2024-05-06", value(a, R.id.et_startdate));
	}

	private static void refused(Activity a, String text) {
		click(a, R.id.apply_btn_submit);
		assertEquals(text, toast());
	}

	private static void saveOnPane(final Activity a) throws Exception {
		// Both saves on the pane show the same text, so the previous toast is cleared; otherwise
		// the wait would pass before the second save answers.
		ShadowToast.reset();
		click(a, R.id.apply_btn_submit);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "报销申请单保存成功!".equals(toast());
			}
		});
	}

	/**
	 * Waits for the screen to finish, then checks the toast shown with it.
	 */
	private static void waitFinished(final Activity a, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
		assertEquals(text, toast());
	}

	/** Takes the activity just started for a result off both of Robolectric's started lists. */
	private static Intent startedForResult(Activity a) {
		// Robolectric records a startActivityForResult on both lists. The plain entry is popped so
		// a later getNextStartedActivity, such as the long-press check, does not see this request.
		shadowOf(a).getNextStartedActivity();
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	/** 浏览文件: walks the file browser from "/" to the file and hands its result back. */
	private static void browse(Activity a, File file) throws Exception {
		click(a, R.id.btn_affix);
		// Item 0 of the attach dialog opens the file browser.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent req = startedForResult(a);
		// The browser runs as a real activity built with the request intent, so its result code
		// and data can be read back.
		ExDialog ex = Robolectric.buildActivity(ExDialog.class, req).setup().get();
		ListView lv = (ListView) ex.findViewById(R.id.exdialog_list);
		// Drops the leading "/" and walks the parts, for example folders then "a.txt". A folder
		// may be listed with a trailing "/", which the match allows.
		for (String name : file.getPath().substring(1).split("/")) {
			int i = 0;
			while (!lv.getAdapter().getItem(i).equals(name) && !lv.getAdapter().getItem(i).equals(name + "/")) {
				i++;
			}
			lv.performItemClick(null, i, i);
		}
		// Hands the browser's own result to the screen that asked for it.
		shadowOf(a).receiveResult(req, shadowOf(ex).getResultCode(), shadowOf(ex).getResultIntent());
	}

	/** 从相册选择: the gallery chooser intent. */
	private static Intent chooser(Activity a) {
		click(a, R.id.btn_affix);
		// Item 1 of the attach dialog opens the gallery chooser.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent req = startedForResult(a);
		assertEquals(Intent.ACTION_CHOOSER, req.getAction());
		return req;
	}

	/** The camera returns its thumbnail; answers the name ClippingPicture saved it under. */
	private static String photo(Activity a) {
		// On the entry pane, the camera intent names no output file. The screen is therefore
		// handed an 8 by 8 bitmap under "data", the extra a camera uses for its thumbnail in that
		// case.
		click(a, R.id.btn_photo);
		Intent cam = startedForResult(a);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
		assertFalse(cam.hasExtra(MediaStore.EXTRA_OUTPUT));
		shadowOf(a).receiveResult(cam, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		return ClippingPicture.talkPicName;
	}

	/**
	 * Attachment names in display order, one per row of attach_layout.
	 */
	private static List<String> names(Activity a) {
		LinearLayout l = (LinearLayout) a.findViewById(R.id.attach_layout);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < l.getChildCount(); i++) {
			names.add(text(l.getChildAt(i), R.id.tv_attachementname));
		}
		return names;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String value(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.lv_exano);
	}

	/**
	 * The data row sits at adapter position row + 1, passed as both position and id. The method
	 * then waits for the opened screen to load.
	 */
	private static Activity openRow(Activity a, int row) throws Exception {
		ListView lv = list(a);
		lv.performItemClick(lv.getAdapter().getView(row + 1, null, lv), row + 1, row + 1);
		return loaded(next(a));
	}

	/** Waits until ModifyApply (or ApplyDetail) shows what it loaded. */
	private static Activity loaded(final Activity a) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The edit screen shows the amount in et_sum and the detail screen shows it in
				// tv_sum; either must be non-empty.
				return value(a, a instanceof ModifyApplyActivity ? R.id.et_sum : R.id.tv_sum).length() > 0;
			}
		});
		return a;
	}
}

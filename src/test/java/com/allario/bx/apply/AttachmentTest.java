/*
 * Tests the attachments of a saved draft and the error-log upload that a failed download triggers.
 * openDraft saves a draft with up to two files as a separate HTTP client of the same user, then
 * logs in through the UI, opens the drafts list and opens the draft, whose id it keeps in draftId.
 * One test downloads an image, which opens in BrowseImageActivity and is panned and pinched
 * through touch, and a text file, which is announced in a notification. Another deletes the draft
 * from outside so the download fails, and checks which log files reach the server. A third calls
 * FileUtil directly with a stream that breaks off partway.
 */
package com.allario.bx.apply;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.allario.bx.AppTestBase;
import com.allario.bx.R;
import com.allario.bx.common.BrowseImageActivity;
import com.allario.bx.config.FilePathConfig;
import com.allario.bx.util.FileUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** Attachments of a draft item (U20, U32) and the error log a failed download uploads (B4). */
public class AttachmentTest extends AppTestBase {

	@Test
	public void tappedAttachmentsDownloadAndOpen() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// An 8 by 6 PNG, so the decoded bitmap's width of 8 shows the real file was loaded.
		ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", png);
		byte[] txt = "发票明细".getBytes("UTF-8");
		final Activity modify = openDraft("pic.png", png.toByteArray(), "list.txt", txt);
		final LinearLayout attaches = (LinearLayout) modify.findViewById(R.id.attach_layout);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return attaches.getChildCount() == 2;
			}
		});
		View link = attaches.getChildAt(0).findViewById(R.id.tv_attachementname);
		link.performClick();
		// Tapping again while the first download runs gives a toast instead of a second download.
		assertEquals("开始下载文件:pic.png", toast());
		link.performClick();
		assertEquals("正在下载:pic.png", toast());

		Activity browse = next(modify);
		assertTrue(browse instanceof BrowseImageActivity);
		ViewGroup content = (ViewGroup) browse.findViewById(android.R.id.content);
		// The image view is the first child of the content root's first child.
		ImageView image = (ImageView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		assertEquals(8, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		// pan with one finger, then pinch two fingers from 100 to 200 px apart
		touch(image, MotionEvent.ACTION_DOWN, 10, 10);
		touch(image, MotionEvent.ACTION_MOVE, 40, 30);
		touch(image, MotionEvent.ACTION_UP, 40, 30);
		float[] m = new float[9];
		image.getImageMatrix().getValues(m);
		// The one-finger pan from (10,10) to (40,30) moves the translation by 30 and 20.
		assertEquals(30f, m[Matrix.MTRANS_X], 0.01f);
		assertEquals(20f, m[Matrix.MTRANS_Y], 0.01f);
		touch(image, MotionEvent.ACTION_DOWN, 100, 100);
		// The pointer index 1 is shifted into the action bits; the second finger lands 100 px from
		// the first.
		touch(image, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100);
		// The fingers move to 200 px apart, twice the start distance, so the scale becomes 2.
		touch(image, MotionEvent.ACTION_MOVE, 100, 100, 300, 100);
		image.getImageMatrix().getValues(m);
		assertEquals(2f, m[Matrix.MSCALE_X], 0.01f);
		// lift, then pinch from 200 to 50 px apart, below the original size: lifting restores it
		touch(image, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 300, 100);
		touch(image, MotionEvent.ACTION_UP, 100, 100);
		touch(image, MotionEvent.ACTION_DOWN, 100, 100);
		touch(image, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 300, 100);
		// The fingers go from 200 px to 50 px apart, a quarter of the starting spread.
		touch(image, MotionEvent.ACTION_MOVE, 100, 100, 150, 100);
		touch(image, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 150, 100);
		image.getImageMatrix().getValues(m);
		// After the second finger lifts, the scale is back at 1.
		assertEquals(1f, m[Matrix.MSCALE_X], 0.01f);

		attaches.getChildAt(1).findViewById(R.id.tv_attachementname).performClick();
		final NotificationManager nm = (NotificationManager) modify.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until exactly one notification, the finished text download, is posted.
				return shadowOf(nm).getAllNotifications().size() == 1;
			}
		});
		assertEquals("文件list.txt下载成功", toast());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// The notification's content intent holds the intent that opens the file.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("text/plain", open.getType());
		// The file the intent points to holds the same bytes as the uploaded attachment.
		assertArrayEquals(txt, Files.readAllBytes(new File(open.getData().getPath()).toPath()));
		// a file already downloaded opens at once
		attaches.getChildAt(1).findViewById(R.id.tv_attachementname).performClick();
		final Intent[] again = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				again[0] = shadowOf(modify).getNextStartedActivity();
				return again[0] != null;
			}
		});
		// The second tap reuses the same local file URI without a new download.
		assertEquals(open.getData(), again[0].getData());
		assertEquals("text/plain", again[0].getType());
	}

	@Test
	public void failedDownloadUploadsTheErrorLog() throws Exception {
		// The null second name and file are left out of the post, so the draft has one attachment.
		final Activity modify = openDraft("gone.txt", new byte[] { 1 }, null, null);
		final LinearLayout attaches = (LinearLayout) modify.findViewById(R.id.attach_layout);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return attaches.getChildCount() == 1;
			}
		});
		// another client deletes the draft with its file; an old log waits for upload
		post("/personoa/wipeout!deleteWipeouts.action", session("13800000001", "zs123456"), "wipeoutIds", draftId);
		// Logs are kept per user under the app's files dir, in logFile/<user>.
		File dir = new File(modify.getFilesDir(), "logFile/13800000001");
		dir.mkdirs();
		// An older day's log, named yyyy_MM_dd.txt like the log today's failure writes.
		File old = new File(dir, "2020_01_01.txt");
		Files.write(old.toPath(), "old".getBytes("UTF-8"));
		File today = new File(dir, new SimpleDateFormat("yyyy_MM_dd").format(new Date()) + ".txt");

		attaches.getChildAt(0).findViewById(R.id.tv_attachementname).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "下载文件gone.txt时出错,请稍后重试".equals(toast());
			}
		});
		// The old log reaches the server unchanged.
		assertArrayEquals("old".getBytes("UTF-8"), server.errorLog("2020_01_01.txt"));
		// Today's log holds the failure, which names getInputStreamFromURL.
		assertTrue(new String(server.errorLog(today.getName()), "UTF-8").contains("getInputStreamFromURL"));
		// The uploaded old log is deleted locally, while today's log stays.
		assertFalse(old.exists());
		assertTrue(today.exists());

		// the log folder cannot be made: the next failure is still reported
		today.delete();
		// A plain file put at the folder's path stops the log folder from being created.
		dir.delete();
		Files.write(dir.toPath(), new byte[0]);
		// Clears the earlier, identical toast so the wait below sees a new one.
		ShadowToast.reset();
		attaches.getChildAt(0).findViewById(R.id.tv_attachementname).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "下载文件gone.txt时出错,请稍后重试".equals(toast());
			}
		});
	}

	/** A download whose stream breaks off midway gives no file and leaves none behind. */
	@Test
	public void brokenDownloadLeavesNoFile() throws Exception {
		// Yields 3000 zero bytes, then throws on the next read.
		InputStream broken = new SequenceInputStream(new ByteArrayInputStream(new byte[3000]), new InputStream() {
			public int read() throws IOException {
				throw new IOException("connection reset");
			}
		});
		// write2SDFromInput returns null when the copy fails.
		assertNull(new FileUtil().write2SDFromInput(FilePathConfig.getFileSavePath(), "cut.txt", broken));
		// The partly written file must be gone too.
		assertFalse(new File(FilePathConfig.getOpenFilePath("cut.txt")).exists());
	}

	/**
	 * Set by openDraft so a test can delete the draft from another client.
	 */
	private String draftId;

	/** Saves a draft with its files as another client of 张三, then opens it from the drafts screen. */
	private Activity openDraft(String name1, byte[] data1, String name2, byte[] data2) throws Exception {
		// post leaves out null values, so passing a null name and null data sends only the first
		// file.
		draftId = post("/personoa/wipeout!saveWipeout.action", session("13800000001", "zs123456"), "wipeout.type", "01",
				"wipeout.money", "12.5", "wipeout.place", "北京", "wipeout.customer", "客户", "wipeout.remark", "",
				"wipeout.beginDate", "2024-05-06", name1, data1, name2, data2).getString("id");

		Activity no = login("13800000001", "zs123456");
		click(no, R.id.left_draft_img);
		Activity write = next(no);
		waitRows(write, 1);
		ListView lv = (ListView) write.findViewById(R.id.lv_exano);
		// Clicks the draft's row at adapter position 1 through performItemClick; the screen it
		// starts is then returned.
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		return next(write);
	}

	/** Sends a touch with one pointer per x,y pair. */
	private static void touch(View v, int action, float... xy) {
		// One pointer per x,y pair; a trailing odd value is ignored.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Times, meta and button state, device, edge flags, source and flags are all 0, and the
		// precision is 1. The event goes straight to the view, so the coordinates are in the
		// view's own space.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}
}

/*
 * Tests the screen that a user with no finance or manager role lands on after login: its date
 * field and its sliding panes. tap sends a DOWN and an UP through the window's decor view, so the
 * touch goes through the real view hierarchy, and settle lets any slide finish. Pane state is read
 * from the scrollX of child 2: form.getWidth() when the form pane is open, -left.getWidth() when
 * the left pane is open, and 0 when both are closed.
 */
package com.allario.bx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.allario.bx.view.MyViewGroup;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class ApplyHelpTest extends AppTestBase {

	/** 赵六's company has no finance/manager: the help screen's form pane. */
	@Test
	public void dateFieldOpensDatePicker() throws Exception {
		Activity help = login("13800000004", "zl123456");
		assertTrue(help instanceof ApplyHelpActivity);
		click(help, R.id.et_startdate);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// DatePicker months count from zero, so 4 is May, and the field is expected to read
		// 2024-05-06.
		d.updateDate(2024, 4, 6);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the looper so the work the positive button queues has run before the field is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2024-05-06", ((EditText) help.findViewById(R.id.et_startdate)).getText().toString());
	}

	/** 新建 slides the form pane open; 返回 slides it shut. */
	@Test
	public void backButtonClosesTheFormPane() throws Exception {
		Activity help = login("13800000004", "zl123456");
		ViewGroup sliding = (ViewGroup) help.findViewById(R.id.slidingMenu);
		// Both tests take children of slidingMenu in the order 0 left pane, 1 form pane, 2 centre.
		View form = sliding.getChildAt(1);
		View center = sliding.getChildAt(2);
		tap(help, R.id.btn_right);
		// The centre is scrolled by exactly the form's width, which means the form pane is fully
		// uncovered.
		assertEquals(form.getWidth(), center.getScrollX());
		tap(help, R.id.btn_back);
		assertEquals(0, center.getScrollX());
		assertEquals(View.INVISIBLE, form.getVisibility());
	}

	/** From one open pane straight to the other, the pane slid to is shown. */
	@Test
	public void paneToPaneShowsTheOtherPane() throws Exception {
		Activity help = login("13800000004", "zl123456");
		MyViewGroup sliding = (MyViewGroup) help.findViewById(R.id.slidingMenu);
		View left = sliding.getChildAt(0), form = sliding.getChildAt(1), center = sliding.getChildAt(2);
		tap(help, R.id.btn_right);
		// Calls showleft directly, not through a touch, to go from the open form pane straight to
		// the left pane.
		sliding.showleft();
		settle(help);
		assertEquals(-left.getWidth(), center.getScrollX());
		assertEquals(View.VISIBLE, left.getVisibility());
		sliding.showright();
		settle(help);
		assertEquals(form.getWidth(), center.getScrollX());
		assertEquals(View.VISIBLE, form.getVisibility());
	}

	/** Touches the view's middle through the window, then settles. */
	private static void tap(Activity a, int id) {
		View v = a.findViewById(id);
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// The view's centre is given in window coordinates because the event enters at the decor
		// view.
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		View decor = a.getWindow().getDecorView();
		// Both events share the down time t and the UP follows 50 ms later, which makes a short
		// tap.
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle(a);
	}

	/** Lets the pane's slide run and draws a frame. */
	private static void settle(Activity a) {
		View decor = a.getWindow().getDecorView();
		// One second of looper time lets posted steps of the slide run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// View.draw calls computeScroll, so drawing a frame also applies a scroller-driven slide's
		// current position.
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
	}
}

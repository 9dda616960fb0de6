package com.allario.bx.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.allario.bx.AppTestBase;
import com.allario.bx.OAApplication;
import com.allario.bx.R;
import com.allario.bx.apply.ApplyNoActivity;
import com.allario.bx.db.DBHelper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.util.concurrent.Callable;

public class SettingTest extends AppTestBase {

	/** 张三 logs in and opens 设置 from the left menu. */
	public static Activity settings() throws Exception {
		Activity home = login("13800000001", "zs123456");
		click(home, R.id.back_to_home);
		Activity settings = next(home);
		assertTrue(settings instanceof SettingActivity);
		return settings;
	}

	/** Taps a row of the settings list and returns the screen it opens. */
	public static Activity row(Activity settings, int position) throws Exception {
		ListView lv = (ListView) settings.findViewById(R.id.list1);
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		return position == 2 ? null : next(settings);
	}

	public static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(toast());
			}
		});
	}

	@Test
	public void reminderIntervalAndFolderAreShownAgainOnReopening() throws Exception {
		Activity settings = settings();
		Activity remind = row(settings, 0);
		Spinner spinner = (Spinner) remind.findViewById(R.id.spn_remind_time);
		assertEquals("2分钟", spinner.getSelectedItem());
		spinner.setSelection(4);
		type(remind, R.id.et_file_save_path, "mydocs");
		shadowOf(Looper.getMainLooper()).idle();
		click(remind, R.id.btn_back);
		assertEquals(10, OAApplication.mprefs.getInt("RemindTime", 0));
		assertEquals("mydocs", OAApplication.mprefs.getString("savePath", null));
		remind = row(settings, 0);
		assertEquals("10分钟", ((Spinner) remind.findViewById(R.id.spn_remind_time)).getSelectedItem());
		assertEquals("mydocs", ((EditText) remind.findViewById(R.id.et_file_save_path)).getText().toString());
	}

	@Test
	public void changedPasswordWorksAtLoginAndTheOldOneFails() throws Exception {
		Activity pwd = row(settings(), 1);
		type(pwd, R.id.et_old_password, "zs123456");
		type(pwd, R.id.et_new_password, "abc123");
		type(pwd, R.id.et_repeat_new_password, "abc123");
		click(pwd, R.id.btn_sure);
		Activity login = next(pwd);
		assertEquals("密码修改成功", toast());
		assertTrue(login instanceof LoginActivity);
		type(login, R.id.et_username, "13800000001");
		type(login, R.id.et_password, "zs123456");
		click(login, R.id.btn_login);
		waitForToast("用户名或密码错误");
		type(login, R.id.et_password, "abc123");
		click(login, R.id.btn_login);
		assertTrue(next(login) instanceof ApplyNoActivity);
	}

	@Test
	public void passwordFormChecksItsFieldsAndTheServerChecksTheOldPassword() throws Exception {
		Activity pwd = row(settings(), 1);
		String[][] cases = { { "", "", "", "请输入原始密码" }, { "zs123456", "", "", "请输入新密码" },
				{ "zs123456", "abc123", "", "请再次输入新密码" }, { "zs123456", "abc123", "abc124", "两次输入的新密码不相同" },
				{ "zs123456", "zs123456", "zs123456", "原始密码和新密码不能相同" },
				{ "zs123456", "abc123456", "abc123456", "密码由6-8位字母加数字组成" },
				{ "zs123456", "abcdef", "abcdef", "你输入的新密码格式不符合，请重新输入" } };
		for (String[] c : cases) {
			type(pwd, R.id.et_old_password, c[0]);
			type(pwd, R.id.et_new_password, c[1]);
			type(pwd, R.id.et_repeat_new_password, c[2]);
			click(pwd, R.id.btn_sure);
			assertEquals(c[3], toast());
		}
		// touching the repeat field warns about the new password's format
		type(pwd, R.id.et_new_password, "abc12");
		pwd.findViewById(R.id.et_repeat_new_password).dispatchTouchEvent(
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals("你输入的新密码格式不符合，请重新输入", toast());
		type(pwd, R.id.et_old_password, "xyz12345");
		type(pwd, R.id.et_new_password, "abc123");
		type(pwd, R.id.et_repeat_new_password, "abc123");
		click(pwd, R.id.btn_sure);
		waitForToast("原密码错误");
		assertFalse(pwd.isFinishing());
	}

	@Test
	public void syncDownloadsDepartmentsUsersAndDictionaryAgain() throws Exception {
		Activity settings = settings();
		final SQLiteDatabase db = new DBHelper(settings).getWritableDatabase();
		// the first login's own download of users and departments ends first
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return DatabaseUtils.queryNumEntries(db, "user_info") == 9;
			}
		});
		for (String table : new String[] { "dic_data", "db_dep", "user_info" }) {
			db.delete(table, null, null);
		}
		row(settings, 2);
		waitForToast("数据同步成功");
		assertEquals(7, DatabaseUtils.queryNumEntries(db, "dic_data"));
		assertEquals("交通费", DatabaseUtils.stringForQuery(db,
				"select paramvalue from dic_data where paramcode = ?", new String[] { "01" }));
		assertEquals(5, DatabaseUtils.queryNumEntries(db, "db_dep"));
		assertEquals(9, DatabaseUtils.queryNumEntries(db, "user_info"));
		// a failed download is reported once both requests are done
		server.stop();
		row(settings, 2);
		waitForToast("数据同步失败");
		db.close();
	}

	@Test
	public void syncReplyWithUnreadableUsersIsReportedAsFailed() throws Exception {
		Activity settings = settings();
		HttpServer broken = brokenServer(
				"{\"success\":true,\"return_info\":{\"users\":[\"13800000001\"],\"depts\":[]}}");
		try {
			row(settings, 2);
			waitForToast("数据同步失败");
		} finally {
			broken.stop(0);
		}
	}

	@Test
	public void aboutShowsTheManifestVersion() throws Exception {
		Activity about = row(settings(), 4);
		assertEquals("V1.0", ((TextView) about.findViewById(R.id.tv_vername)).getText().toString());
	}

	@Test
	public void exitAsksFirstAndCancelKeepsTheApp() throws Exception {
		Activity settings = settings();
		click(settings, R.id.exit);
		cancelExit(settings);
	}
}

/*
 * Exercises the login screen end to end against the local test server. The tests cover what a
 * login stores, field checks, the exit prompt, remembered passwords, the demo account, an
 * unreadable server reply, the offer to install another build, locked accounts that wipe local
 * data, password reset by mail and registration. Each test reaches the screen through loginScreen,
 * then types and clicks. Replies arrive from background threads, so results are awaited with
 * waitFor or waitForToast rather than read at once. Two tests replace the test server with a
 * stopped or broken one, then start it again on port 18080 so that a later login can succeed.
 */
package com.allario.bx.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import com.allario.bx.ApplyHelpActivity;
import com.allario.bx.AppTestBase;
import com.allario.bx.OAApplication;
import com.allario.bx.R;
import com.allario.bx.apply.ApplyNoActivity;
import com.allario.bx.service.DepartmentService;
import com.allario.bx.service.UserInfoService;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import oaserver.OaServer;

public class LoginTest extends AppTestBase {

	/**
	 * The tests check the values a login leaves in the app's shared preferences through this
	 * handle.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = OAApplication.mprefs;

	@Test
	public void logInSavesSessionFetchesColleaguesAndOpensTheLists() throws Exception {
		Activity lists = login("13800000001", "zs123456");
		assertTrue(lists instanceof ApplyNoActivity);
		assertEquals("张三", prefs.getString("userName", ""));
		assertEquals("wipeout", prefs.getString("purviewIds", ""));
		// the department and user download finishes after the lists open
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Every live GetDepsThread is joined so the department and user download has finished
			// before the stored counts are checked.
			if (t instanceof LoginActivity.GetDepsThread) {
				t.join();
			}
		}
		// Idling runs the messages the finished threads left on the main looper before the
		// assertions read the database.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(9, new UserInfoService(app).getAll().size());
		assertEquals("示例科技有限公司", new DepartmentService(app).getRootDepartment().getDeptName());
		// S9: a download that worked shows no request-error toast
		assertFalse(ShadowToast.showedToast(app.getString(R.string.request_error)));
		// a company without finance and manager set gets the help screen
		assertTrue(login("13800000004", "zl123456") instanceof ApplyHelpActivity);
	}

	@Test
	public void emptyFieldsAndWrongPasswordKeepTheUserOnLogin() throws Exception {
		Activity login = loginScreen();
		type(login, R.id.et_username, "");
		click(login, R.id.btn_login);
		assertEquals("请输入用户 名", toast());
		type(login, R.id.et_username, "13800000001");
		type(login, R.id.et_password, "");
		click(login, R.id.btn_login);
		assertEquals("请输入密码", toast());
		assertNull(ShadowDialog.getLatestDialog()); // no request started
		type(login, R.id.et_password, "wrong");
		click(login, R.id.btn_login);
		// A wrong password is judged by the server, so its toast comes later and is polled for;
		// afterwards the screen must still be open and must have started nothing.
		waitForToast(app.getString(R.string.username_pwd_error));
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	/** BACK asks before exiting; 取消 closes only the dialog (confirming would end the process). */
	@Test
	public void backKeyThenCancelKeepsTheLoginScreen() throws Exception {
		Activity login = loginScreen();
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		cancelExit(login);
	}

	@Test
	public void rememberedPasswordIsStoredEncryptedAndFilledBack() throws Exception {
		Activity login = loginScreen();
		// Ticking remember before logging in makes the login store the account and the password.
		click(login, R.id.tv_remember);
		type(login, R.id.et_username, "13800000001");
		type(login, R.id.et_password, "zs123456");
		click(login, R.id.btn_login);
		next(login);
		// The stored value differs from the typed password, yet the next login screen fills the
		// typed password back in.
		assertNotEquals("zs123456", prefs.getString("pwd", ""));
		Activity again = loginScreen();
		assertEquals("13800000001", text(again, R.id.et_username));
		assertEquals("zs123456", text(again, R.id.et_password));
		// After this click a fresh login screen shows an empty password field, so the remembered
		// password is no longer filled in.
		click(again, R.id.btn_remember);
		assertEquals("", text(loginScreen(), R.id.et_password));
	}

	@Test
	public void demoLogsInWithTheDemoAccount() throws Exception {
		Activity login = loginScreen();
		click(login, R.id.btn_show);
		assertTrue(next(login) instanceof ApplyNoActivity);
		assertEquals("演示用户", prefs.getString("userName", ""));
	}

	@Test
	public void afterAFailedDemoALoginUsesTheTypedAccount() throws Exception {
		Activity login = loginScreen();
		// With the server stopped, the demo login fails with the request-error toast; a server on
		// the same port is started again before the typed login.
		server.stop();
		click(login, R.id.btn_show);
		waitForToast(app.getString(R.string.request_error));
		server = OaServer.start(18080);
		type(login, R.id.et_username, "13800000004");
		type(login, R.id.et_password, "zl123456");
		click(login, R.id.btn_login);
		// The landing screen and the stored name both come from the typed account, not from the
		// demo account.
		assertTrue(next(login) instanceof ApplyHelpActivity);
		assertEquals("赵六", prefs.getString("userName", ""));
	}

	/** A permission reply that is a web page, not JSON, shows the request error and login can be tried again. */
	@Test
	public void unreadablePermissionReplyLetsTheUserLogInAgain() throws Exception {
		LoginActivity login = (LoginActivity) loginScreen();
		type(login, R.id.et_username, "13800000001");
		type(login, R.id.et_password, "zs123456");
		click(login, R.id.btn_login);
		// the login reply is in (not handled yet); the permission request meets a broken server
		long deadline = System.currentTimeMillis() + 15000;
		// The loop only sleeps and never idles the looper, so message 1 stays queued until the
		// broken server is listening on the port.
		while (!login.handler.hasMessages(1)) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(20);
		}
		// The broken server answers with an HTML page; it is stopped in finally so the port is
		// free for the restarted test server.
		HttpServer broken = brokenServer("<html><body>503 Service Unavailable</body></html>");
		try {
			waitForToast(app.getString(R.string.request_error));
		} finally {
			broken.stop(0);
		}
		server = OaServer.start(18080);
		// The same screen must accept a second attempt once a working server is back.
		click(login, R.id.btn_login);
		assertTrue(next(login) instanceof ApplyNoActivity);
	}

	@Test
	public void accountOfAnotherBuildDownloadsAndInstallsThatBuild() throws Exception {
		// A temporary directory with a small fake apk becomes the server's download source, and
		// external storage is marked as mounted so that the download has somewhere to be saved.
		File apkDir = Files.createTempDirectory("apk").toFile();
		Files.write(new File(apkDir, "doa_ydbg.apk").toPath(), "ydbg build".getBytes("UTF-8"));
		server.setApkDir(apkDir);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final Activity login = loginScreen();
		type(login, R.id.et_username, "13800000007");
		type(login, R.id.et_password, "wj123456");
		click(login, R.id.btn_login);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// the login's progress dialog is an AlertDialog too: wait for the offer itself
				return ShadowAlertDialog.getLatestAlertDialog() != null
						&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
			}
		});
		// Accepting the offer starts the download; the install intent is polled for because it is
		// started only after the file has been written.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final Intent[] install = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				install[0] = shadowOf(login).getNextStartedActivity();
				return install[0] != null;
			}
		});
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The bytes of the file the intent points at must equal the served file, which shows the
		// download wrote it there.
		assertEquals("ydbg build", new String(Files.readAllBytes(new File(install[0].getData().getPath()).toPath()), "UTF-8"));
	}

	@Test
	public void suspendedAndDisabledAccountsWipeLocalData() throws Exception {
		LoginActivity login = (LoginActivity) loginScreen();
		// Each locked account must show its own message and remove both the database and the
		// preferences file.
		checkWipe(login, "13800000005", "sq123456", "登陆失败，账号被暂停使用");
		checkWipe(login, "13800000006", "zb123456", "登陆失败，账号被停用");
	}

	/** Logs in with a locked account; checks the wipe without running exitApp, which ends the process. */
	private void checkWipe(LoginActivity login, String user, String pwd, String message) throws Exception {
		// A token is written and the user table is queried so that both the preferences file and
		// the database exist before the login, which makes their later absence meaningful.
		prefs.edit().putString("token_id", user).commit();
		new UserInfoService(app).getAll();
		final File db = app.getDatabasePath("oa");
		final File prefsFile = new File(app.getApplicationInfo().dataDir, "shared_prefs/com.allario.bx_preferences.xml");
		assertTrue(db.exists() && prefsFile.exists());
		type(login, R.id.et_username, user);
		type(login, R.id.et_password, pwd);
		click(login, R.id.btn_login);
		waitForToast(message);
		// only sleep from here: idling the main looper would run exitApp
		long deadline = System.currentTimeMillis() + 15000;
		// A pending message 0 on h_DeleteFinish marks the wipe as done; it is removed so that no
		// later idle runs it and ends the process.
		while (!login.h_DeleteFinish.hasMessages(0)) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(20);
		}
		login.h_DeleteFinish.removeMessages(0);
		assertFalse(db.exists());
		assertFalse(prefsFile.exists());
	}

	@Test
	public void forgottenPasswordIsResetByEmail() throws Exception {
		Activity login = loginScreen();
		type(login, R.id.et_username, "13800000001");
		click(login, R.id.tv_forget);
		Activity forget = next(login);
		assertEquals("13800000001", text(forget, R.id.et_find_pwd_name));
		type(forget, R.id.et_find_pwd_email, "wrong@example.com");
		click(forget, R.id.btn_commit);
		waitForToast("用户名与邮箱不匹配");
		type(forget, R.id.et_find_pwd_email, "zhangsan@example.com");
		click(forget, R.id.btn_commit);
		waitForToast("密码已经发送到您的邮箱");
		String mail = server.lastMail("13800000001");
		// The mailed password follows the four-character label, so the offset of 4 skips exactly
		// that label.
		String newPwd = mail.substring(mail.indexOf("新密码：") + 4);
		// Leaving the reset screen returns to the original login screen, which still holds the
		// typed account and now takes the mailed password.
		click(forget, R.id.btn_back_to_login);
		assertTrue(forget.isFinishing());
		type(login, R.id.et_password, newPwd);
		click(login, R.id.btn_login);
		assertTrue(next(login) instanceof ApplyNoActivity);
	}

	@Test
	public void registeredUserCanLogIn() throws Exception {
		Activity login = loginScreen();
		click(login, R.id.btn_login_register);
		Activity register = next(login);
		type(register, R.id.et_register_phone, "13900000001");
		type(register, R.id.et_register_name, "钱十一");
		type(register, R.id.et_register_pwd, "qs123456");
		click(register, R.id.btn_register_commit);
		// Registration leads back to a login screen that is filled in with the new account, so
		// that login can be pressed straight away.
		Activity back = next(register);
		assertTrue(back instanceof LoginActivity);
		assertEquals("13900000001", text(back, R.id.et_username));
		assertEquals("qs123456", text(back, R.id.et_password));
		click(back, R.id.btn_login);
		assertTrue(next(back) instanceof ApplyNoActivity);
		assertEquals("钱十一", prefs.getString("userName", ""));
	}

	/**
	 * Starts the app, lets four seconds of main-looper time pass so that the first screen moves
	 * on, and returns the activity it started.
	 */
	private static Activity loginScreen() throws Exception {
		Activity start = launch();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		return next(start);
	}

	private static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	/**
	 * Polls until the latest toast has this exact text; used wherever the toast depends on a
	 * server reply.
	 */
	private static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(toast());
			}
		});
	}
}

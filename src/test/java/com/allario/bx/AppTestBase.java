package com.allario.bx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import mediaprovider.MediaProvider;
import oaserver.OaServer;

/**
 * Base of the app's tests: runs the replacement office server for each test, and drives the
 * screens as a user would (type, click, follow the activity that a screen starts).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected OaServer server;

	@Before
	public void startServer() throws Exception {
		// Port 18080 must match the address used by post() and brokenServer().
		server = OaServer.start(18080);
		// the phone's IMEI, which PassWordUtils reads to encrypt the stored password
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// A fixed device id keeps the stored password's encryption the same on every run.
		shadowOf(tm).setDeviceId("860000000000001");
		// the phone's media provider, which a camera intent's file:// output is handed to
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Idles the main looper until the condition holds, failing after 30 s. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 30000;
		while (true) {
			// Idling before each check runs the main-thread work that background tasks have
			// posted.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			// The sleep gives background threads time between idles.
			Thread.sleep(20);
		}
	}

	/** Waits until the screen's list (lv_exano) holds n data rows, header and footer not counted. */
	protected static void waitRows(final Activity a, final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView lv = (ListView) a.findViewById(R.id.lv_exano);
				ListAdapter ad = lv.getAdapter();
				// Only data rows count: an adapter count of 3 with one header and one footer is 1
				// row.
				return ad != null && ad.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == n;
			}
		});
	}

	/** Waits until the activity starts another one, then creates and shows that one. */
	protected static Activity next(final Activity from) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity() removes the intent it returns, so each call to next()
				// follows one start.
				started[0] = shadowOf(from).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return open(started[0]);
	}

	/** Creates, starts and resumes the activity the intent names. */
	@SuppressWarnings("unchecked")
	protected static Activity open(Intent intent) throws Exception {
		// The intent must name its component explicitly; its class is loaded from that name.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The launcher activity, found through the manifest's launcher intent as a phone would. */
	protected static Activity launch() throws Exception {
		// activities the earlier screens started and the test did not follow are dropped, so that
		// next() follows the new start
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Empties the queue of started activities.
		while (app.getNextStartedActivity() != null) {
		}
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.allario.bx");
		assertNotNull(intent);
		return open(intent);
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull(v);
		// This calls the click listener directly, with no touch dispatch.
		v.performClick();
	}

	/** The exit dialog is up: checks its text, taps 取消 (never 确定, which ends the process), sees a stays. */
	protected static void cancelExit(Activity a) {
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出吗?", shadowOf(exit).getMessage());
		// The negative button is 取消.
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(exit.isShowing());
		assertFalse(a.isFinishing());
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Logs in from the launcher and returns the screen the login leads to. */
	protected static Activity login(String user, String password) throws Exception {
		Activity start = launch();
		// Four seconds of looper time let the launcher's delayed start run.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
		Activity login = next(start);
		type(login, R.id.et_username, user);
		type(login, R.id.et_password, password);
		click(login, R.id.btn_login);
		return next(login);
	}

	/** Logs in to the server as another client; returns the session id. */
	protected static String session(String user, String pwd) throws Exception {
		// The session id is read from the reply's JESSONID field as spelled.
		return post("/j_security_check", "", "j_username", user, "j_password", pwd).getString("JESSONID");
	}

	/**
	 * Posts key, value, ... to the server as another client of session sid, as multipart/form-data:
	 * a byte[] value goes as a file named by its key, a null value is left out. Returns the reply.
	 */
	protected static JSONObject post(String path, String sid, Object... kv) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:18080/oa" + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Cookie", "JSESSIONID=" + sid);
		// The boundary XyZ must not occur in any value that is sent.
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		OutputStream out = c.getOutputStream();
		for (int i = 0; i < kv.length; i += 2) {
			// Null values are left out, so optional pairs can be passed as null.
			if (kv[i + 1] != null) {
				boolean file = kv[i + 1] instanceof byte[];
				out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"" + kv[i]
						+ (file ? "\"; filename=\"" + kv[i] : "") + "\"\r\n\r\n").getBytes("UTF-8"));
				out.write(file ? (byte[]) kv[i + 1] : kv[i + 1].toString().getBytes("UTF-8"));
				out.write("\r\n".getBytes("UTF-8"));
			}
		}
		out.write("--XyZ--\r\n".getBytes("UTF-8"));
		out.close();
		// The "\A" delimiter reads the whole body as one token. An empty body throws
		// NoSuchElementException.
		return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
	}

	/**
	 * Stops the replacement server and starts one that answers every request with body, as a
	 * broken server would; the caller stops it (in a finally) and may start the replacement again.
	 */
	protected com.sun.net.httpserver.HttpServer brokenServer(final String body) throws Exception {
		// The server is stopped first to free port 18080 for the replacement.
		server.stop();
		com.sun.net.httpserver.HttpServer broken = com.sun.net.httpserver.HttpServer.create(
				new java.net.InetSocketAddress(18080), 0);
		broken.createContext("/oa", new com.sun.net.httpserver.HttpHandler() {
			public void handle(com.sun.net.httpserver.HttpExchange ex) throws java.io.IOException {
				byte[] b = body.getBytes("UTF-8");
				// The length sent is the UTF-8 byte count, not the character count; the two differ
				// for Chinese text.
				ex.sendResponseHeaders(200, b.length);
				ex.getResponseBody().write(b);
				ex.close();
			}
		});
		broken.start();
		return broken;
	}
}

/*
 * Tests the version check that runs after login and the APK download that follows from it. publish
 * writes bx.apk and version.txt to a fresh temp folder and points the server at it; version.txt's
 * first line is a version code, and the lines after it are the message the update dialog shows. A
 * newer code raises a dialog titled 有新版本; accepting it opens a ProgressDialogEx and ends in an
 * ACTION_VIEW intent for the saved APK. A stopped server makes the progress dialog close, and an
 * equal code raises no dialog. updateDialog finds the offer by its title among the shown dialogs.
 */
package com.allario.bx.apply;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.allario.bx.AppTestBase;
import com.allario.bx.R;
import com.allario.bx.util.ProgressDialogEx;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** The version check on the pending-claims screen and the APK download and install (B3). */
public class AppUpdateTest extends AppTestBase {

	@Test
	public void newerVersionIsDownloadedAndInstalled() throws Exception {
		// 3000 bytes, all 7, so the saved file can be compared byte for byte with what was
		// published.
		byte[] apk = new byte[3000];
		Arrays.fill(apk, (byte) 7);
		publish("99\n修正若干问题", apk);
		// External storage is reported as mounted before login.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final Activity no = login("13800000001", "zs123456");
		assertTrue(no instanceof ApplyNoActivity);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return updateDialog() != null;
			}
		});
		AlertDialog ask = updateDialog();
		assertEquals("修正若干问题", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final ProgressDialogEx pd = (ProgressDialogEx) ShadowDialog.getLatestDialog();
		assertTrue(pd.isShowing());

		final Intent[] install = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Each poll drains one started activity and keeps only an ACTION_VIEW intent; the
				// wait also needs the progress dialog closed, so both the install and the end of
				// the download are seen.
				Intent i = shadowOf(no).getNextStartedActivity();
				if (i != null && Intent.ACTION_VIEW.equals(i.getAction())) {
					install[0] = i;
				}
				return install[0] != null && !pd.isShowing();
			}
		});
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The intent's data path is the downloaded file on disk; its bytes must equal the
		// published APK.
		assertArrayEquals(apk, Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
		// The percentage label reads 100% once all 3000 bytes are in.
		assertEquals("100%", ((TextView) pd.findViewById(R.id.tvPercent)).getText().toString());
	}

	/** The server goes away once the update is offered: the download's progress dialog closes. */
	@Test
	public void failedDownloadClosesItsProgress() throws Exception {
		publish("99\n修正若干问题", new byte[] { 7 });
		login("13800000001", "zs123456");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return updateDialog() != null;
			}
		});
		// The server stops after the offer is shown but before it is accepted, so only the
		// download request fails.
		server.stop();
		updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final ProgressDialogEx pd = (ProgressDialogEx) ShadowDialog.getLatestDialog();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !pd.isShowing();
			}
		});
	}

	@Test
	public void sameVersionAsksNothing() throws Exception {
		// Waits for the "versionCode:1" line under the tag coder as a sign that the check has
		// finished; without it, a missing dialog could just mean the check had not run yet.
		publish("1", new byte[] { 1 });
		login("13800000001", "zs123456");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("coder")) {
					if (item.msg.equals("versionCode:1")) {
						return true;
					}
				}
				return false;
			}
		});
		assertNull(updateDialog());
	}

	/** The shown dialog that offers the new version, or null. */
	private static AlertDialog updateDialog() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// String.valueOf turns a missing title into "null", which never matches.
			if (d instanceof AlertDialog && "有新版本".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	/** Publishes bx.apk with version.txt on the server. */
	private void publish(String version, byte[] apk) throws Exception {
		File dir = Files.createTempDirectory("apk").toFile();
		Files.write(new File(dir, "bx.apk").toPath(), apk);
		Files.write(new File(dir, "version.txt").toPath(), version.getBytes("UTF-8"));
		// The server then serves the two files from this folder.
		server.setApkDir(dir);
	}
}

package com.allario.bx.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.allario.bx.AppTestBase;
import com.allario.bx.db.DBHelper;
import com.allario.bx.util.PreferencesUtils;

import org.junit.Test;

import java.time.Duration;

public class SplashDictionaryTest extends AppTestBase {

	@Test
	public void firstStartStoresTheDictionarySoTheNextStartOnlyWaitsThreeSeconds() throws Exception {
		Activity start = launch();
		// no time passes: the login screen follows the stored download, not the 3 s delay
		assertTrue(next(start) instanceof LoginActivity);
		assertTrue(PreferencesUtils.hasImport(start, "has_import_to_dicdata"));
		SQLiteDatabase db = new DBHelper(start).getWritableDatabase();
		assertEquals(7, DatabaseUtils.queryNumEntries(db, "dic_data"));
		assertEquals("外地住宿费", DatabaseUtils.stringForQuery(db,
				"select paramvalue from dic_data where paramtypetype = ? and paramcode = ?",
				new String[] { "Expensetype", "02" }));
		db.delete("dic_data", null, null);

		start = launch();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull(shadowOf(start).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(next(start) instanceof LoginActivity);
		// not downloaded again
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "dic_data"));
		db.close();
	}

	@Test
	public void failedDownloadIsNotFlaggedSoTheNextStartTriesAgain() throws Exception {
		server.stop();
		Activity start = launch();
		assertTrue(next(start) instanceof LoginActivity);
		assertEquals("无法连接服务器,请确认是否打开网络连接", toast());
		assertFalse(PreferencesUtils.hasImport(start, "has_import_to_dicdata"));
	}
}

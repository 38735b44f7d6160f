/*
 * Checks that opening the main screen sends diary rows still marked IsSync 0 to the test server
 * and sets them to 1, and that without an active network they stay at 0. The setup leaves three
 * such rows: two in TblFood and one in TblSleepWakup. Each test builds FragmentChangeActivity and
 * settles. It then counts rows per flag with count and compares the stored XML with the server's
 * copy.
 */
package com.beldanex.MyNR;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;

import com.pelsalor.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackgroundSyncTest extends AppTestSupport {

	private int userId;

	/**
	 * After sign-up today's meal diary and the sleep diary are stored unsynced; yesterday's meal
	 * diary is left unsynced too, as when it was saved offline: two food rows and one sleep row wait.
	 */
	@Before
	public void leaveRowsUnsynced() {
		signUp("alice", "0700", "2300");
		userId = server.userId("alice");
		Calendar yesterday = Utils.getCurrentDate();
		yesterday.add(Calendar.DATE, -1);
		// Yesterday is passed as the integer db_dateFormat gives, so a second TblFood row, keyed
		// by that date, sits beside today's.
		NutritionRxReminderApplication.Instance.insertNewMeals(
				Integer.parseInt(Utils.db_dateFormat.format(yesterday.getTime())));
		assertEquals(2, count("TblFood", 0));
		assertEquals(1, count("TblSleepWakup", 0));
	}

	@Test
	public void openingTheMainScreenSendsUnsyncedRowsAndMarksThem() {
		Robolectric.buildActivity(FragmentChangeActivity.class).setup();
		settle();

		assertEquals(0, count("TblFood", 0));
		assertEquals(0, count("TblSleepWakup", 0));
		// Each food row is matched to the server's Food diary by its CreatedDate, so today's and
		// yesterday's XML must both have arrived unchanged.
		try (Cursor c = db().rawQuery("SELECT CreatedDate, FoodData FROM TblFood", null)) {
			while (c.moveToNext())
				assertEquals(c.getString(1), server.diary(userId, "Food", c.getString(0)));
		}
		try (Cursor c = db().rawQuery("SELECT SleepWakupData FROM TblSleepWakup", null)) {
			c.moveToFirst();
			assertEquals(c.getString(0), server.diary(userId, "Sleep", null));
		}
	}

	@Test
	public void rowsStayUnsyncedWhileOffline() {
		// With no active network info, the assertions below expect all three rows still at IsSync
		// 0 after the screen has settled.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Robolectric.buildActivity(FragmentChangeActivity.class).setup();
		settle();
		assertEquals(2, count("TblFood", 0));
		assertEquals(1, count("TblSleepWakup", 0));
	}

	/**
	 * Counts the rows of table whose IsSync equals the flag. The table name is joined into the SQL
	 * text and the flag is bound as a parameter, so callers pass fixed table names.
	 */
	private int count(String table, int isSync) {
		try (Cursor c = db().rawQuery("SELECT COUNT(*) FROM " + table + " WHERE IsSync = ?",
				new String[] { String.valueOf(isSync) })) {
			c.moveToFirst();
			return c.getInt(0);
		}
	}
}

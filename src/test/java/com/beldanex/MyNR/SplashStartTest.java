/*
 * Tests what SplashActivity does when a user is already stored on the device. Each test signs a
 * user up, changes the local data or the server, and then calls startSplash, which clears the
 * in-memory user, starts the splash and returns the class name of the screen it opens. A device
 * that still checks out leads to FragmentChangeActivity and a reloaded food catalogue. An account
 * that has signed in on another device leads to ActivityStart with the user, food and sleep tables
 * emptied. The last test opens the database at version 2 and expects the user and alarm tables to
 * be empty.
 */
package com.beldanex.MyNR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.Map;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.pelsalor.dbhelper.DBHelper;
import com.pelsalor.models.NutritionUser;
import com.pelsalor.utils.UserType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SplashActivity with a stored user: the device check, then the main screen or the start screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashStartTest extends AppTestSupport {

	@Test
	public void validDeviceRefreshesTheCatalogueAndOpensTheMainScreen() {
		NutritionUser user = signUp("alice", "0700", "2200");
		SQLiteDatabase db = db();
		// As on an install whose catalogue is not yet loaded
		db.execSQL("DELETE FROM TblFoodCategory");
		db.execSQL("DELETE FROM TblFoodName");
		db.execSQL("DELETE FROM tblHashTable");
		db.close();

		assertEquals(FragmentChangeActivity.class.getName(), startSplash());
		Map<String, String> form = new HashMap<String, String>();
		form.put("Token", user.getAccessToken());
		// Splitting on the opening tag gives one more piece than there are elements; for example
		// "a<FoodCategory>b<FoodCategory>c" splits into 3 pieces, which means 2 categories, and
		// each must have a row.
		assertEquals(server.answer("ManageFood", "GetFoodCategories", form).split("<FoodCategory>").length - 1,
				count("TblFoodCategory"));
		assertEquals(server.answer("ManageFood", "GetFoodList", form).split("<FoodModel>").length - 1,
				count("TblFoodName"));
		// The three emptied tables must be loaded again; the hash table comes back with four rows.
		assertEquals(4, count("tblHashTable"));
	}

	@Test
	public void accountSignedInElsewhereWipesTheDataAndOpensTheStartScreen() {
		NutritionUser user = new NutritionUser();
		user.setHeight_Ft("5");
		user.setHeight_In("6");
		user.setWeight("130");
		user.setUserType(UserType.Facebook);
		user.setAuthId("42");
		user.setAuthName("Carol");
		user.setWakeupTime("0700");
		user.setSleepTime("2200");
		// The test treats "1" as the first element of insertUser's result as the sign of a
		// successful insert.
		assertEquals("1", NutritionRxReminderApplication.Instance.insertUser(user)[0]);
		settle();

		// The same Facebook account signs in on another phone
		Map<String, String> form = new HashMap<String, String>();
		form.put("AuthType", "2");
		form.put("AuthId", "42");
		form.put("deviceid", "another-phone");
		// Registering the same AuthType and AuthId from another device id makes the server issue a
		// new token for the account.
		server.answer("NutritionSerices", "Register", form);
		// The old token the device holds no longer maps to any user (-1), while the account's
		// current token still does.
		assertEquals(-1, server.userIdByToken(user.getAccessToken()));
		assertNotEquals(-1, server.userIdByToken(server.token(user.getpkUserId())));
		// The local copy is still there, so any later wipe must come from the splash's device
		// check.
		assertEquals(1, count("TblUser"));

		assertEquals(ActivityStart.class.getName(), startSplash());
		// All three tables must be empty, and the sum is 0 only if each one is.
		assertEquals(0, count("TblUser") + count("TblFood") + count("TblSleepWakup"));
	}

	@Test
	public void raisedDatabaseVersionRebuildsEveryTable() {
		signUp("alice", "0700", "2200");
		// Version 2 is passed for the same database file the app uses; the test expects TblUser
		// and TblAlarm to come out empty.
		SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication(), "NutritionRxReminder.db", null, 2)
				.getWritableDatabase();
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "TblUser") + DatabaseUtils.queryNumEntries(db, "TblAlarm"));
		db.close();
	}

	/** Starts the launcher activity and returns the class name of the screen it opens. */
	private String startSplash() {
		// Clears the static user so the splash cannot reuse the one kept in memory since sign-up.
		NutritionRxReminderApplication.user = null;
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		settle();
		// Every caller expects the splash to start a screen; if it starts none, this dereference
		// fails.
		return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
	}

	private static long count(String table) {
		// Each count opens its own connection and closes it, so no handle stays open while the app
		// writes.
		SQLiteDatabase db = db();
		long n = DatabaseUtils.queryNumEntries(db, table);
		db.close();
		return n;
	}
}

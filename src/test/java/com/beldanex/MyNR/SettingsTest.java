/*
 * Works the Settings fragment and the wake-up/sleep change screen under Robolectric, checking
 * screen texts, the stored user and diaries, the server's copies and the broadcasts. The screen
 * tests start with openSettings. It signs up "alice" with a 07:00 wake-up and a 22:00 sleep time,
 * fills mainScreen, main and userId, and returns the Settings view. chooseMeals works the meals
 * picker, while logFood, todaysMeals and storedUserMeals each open a data source on main for one
 * read or write. oneDataSourceStoresAndChangesTheWeekTimes skips the screens and uses
 * SleepWakupDataSource alone.
 */
package com.beldanex.MyNR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsalor.dbhelper.FoodDataSource;
import com.pelsalor.dbhelper.SleepWakupDataSource;
import com.pelsalor.dbhelper.UserDataSource;
import com.pelsalor.models.CurrentFoodDiary;
import com.pelsalor.models.Food;
import com.pelsalor.models.SleepWakeup;
import com.pelsalor.models.SleepWakeupDiary;
import com.pelsalor.preferences.Preferences;
import com.pelsalor.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Menu "Settings": current weight, number of meals, and a weekday's wake-up and sleep times. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestSupport {

	/**
	 * The controller is kept so a test can recreate the main screen while a dialog is showing.
	 */
	ActivityController<FragmentChangeActivity> mainScreen;
	FragmentChangeActivity main;
	int userId;

	@Test
	public void currentWeightShowsLossAndIsKeptForTheNextVisit() {
		View v = openSettings();
		assertEquals("150.0", text(v, R.id.txtInitialWeight));
		EditText weight = (EditText) v.findViewById(R.id.editTextCurrentWeight);
		// Only a number keyboard is offered for the weight.
		assertEquals(InputType.TYPE_CLASS_NUMBER, weight.getInputType());
		weight.setText("142");
		// Loss is initial minus current: 150 - 142 = 8, shown as "8 lbs"; with 155 it is 150 - 155
		// = -5.
		assertEquals("8 lbs", text(v, R.id.txtCurrentWeightLossGain));
		// Each text change is written to preferences at once, with no save action.
		assertEquals(142, Preferences.getPreferenceValueInt("CurrentWeight"));
		weight.setText("155");
		assertEquals("-5 lbs", text(v, R.id.txtCurrentWeightLossGain));

		// Opening the fragment again reads the last weight, 155, and works out the loss anew.
		v = openFromMenu(main, "Settings", SettingsFragment.class);
		assertEquals("155", text(v, R.id.editTextCurrentWeight));
		assertEquals("-5 lbs", text(v, R.id.txtCurrentWeightLossGain));
	}

	@Test
	public void choosingMealsUpdatesServerUserAndTodaysMeals() {
		View v = openSettings();
		assertEquals("6", text(v, R.id.editTextCurrentMeals));
		// Today's food diary holds one entry per meal, so its size follows the meal count.
		assertEquals(6, todaysMeals().foodDiary.ListFoodDiary.size());
		chooseMeals(v, 9);
		settle();

		// The new count must reach the server, the user table, the in-memory user and today's
		// diary alike.
		assertEquals("9", server.meals(userId));
		assertEquals(9, storedUserMeals());
		assertEquals(9, NutritionRxReminderApplication.user.getMeals());
		assertEquals(9, todaysMeals().foodDiary.ListFoodDiary.size());
		assertEquals("9", text(v, R.id.editTextCurrentMeals));
		assertTrue(shows(main, "Meals updated"));
		boolean replanned = false;
		// Replanning is detected by any broadcast with the notification-time action, among all
		// broadcasts sent so far.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			replanned |= Utils.ACTION_UPDATE_NOTIFICATION_TIME.equals(i.getAction());
		assertTrue(replanned);
	}

	@Test
	public void mealsStayWhenTheServerCannotBeReached() {
		View v = openSettings();
		// With the server down the change must not be applied anywhere, so both the in-memory user
		// and the field stay at 6.
		server.stop();
		chooseMeals(v, 9);
		settle();
		assertEquals(6, NutritionRxReminderApplication.user.getMeals());
		assertEquals("6", text(v, R.id.editTextCurrentMeals));
	}

	@Test
	public void mealsChangeWithFoodsLoggedAsksFirst() throws Exception {
		View v = openSettings();
		// A food in the first meal makes a change of meal count ask for confirmation.
		logFood();
		chooseMeals(v, 8);
		settle();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(confirm).getMessage().toString().startsWith("Current meal number will change"));
		// Cancelling leaves 6 meals on the server and in the user table.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertEquals("6", server.meals(userId));
		assertEquals(6, storedUserMeals());

		chooseMeals(v, 8);
		settle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("8", server.meals(userId));
		assertEquals(8, storedUserMeals());
		CurrentFoodDiary today = todaysMeals();
		assertEquals(8, today.foodDiary.ListFoodDiary.size());
		// After accepting, the diary is rebuilt with 8 empty meals, so the logged apple is
		// dropped.
		assertEquals(0, today.foodDiary.ListFoodDiary.get(0).ListFood.size());
	}

	@Test
	public void weekdayTimesChangeThroughTheirScreen() {
		View v = openSettings();
		ListView list = (ListView) v.findViewById(R.id.list);
		View row = list.getAdapter().getView(1, null, list);
		// Row 1 shows the signup times: 0700 as "07:00 AM" and 2200 as "10:00 PM".
		assertEquals("07:00 AM", text(row, R.id.txtWakeupTime));
		assertEquals("10:00 PM", text(row, R.id.txtSleepTime));
		// The day's name is kept so its saved row can be found among the week's rows later.
		String day = text(row, R.id.txtDay);
		list.performItemClick(row, 1, 1);
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(ActivityChangeWakeupSleepTime.class.getName(), started.intent.getComponent().getClassName());

		// The click only queues the change screen for a result, so the test builds it from the
		// queued intent.
		ActivityChangeWakeupSleepTime change = Robolectric
				.buildActivity(ActivityChangeWakeupSleepTime.class, started.intent).setup().get();
		EditText sleep = (EditText) change.findViewById(R.id.editTextSleepTime);
		EditText wakeup = (EditText) change.findViewById(R.id.editTextWakeupTime);
		// Times in the fields have no AM/PM suffix, so 22:00 reads "10:00".
		assertEquals("10:00", sleep.getText().toString());
		// 9:00 is AM and is refused as a sleep time; the field keeps 10:00. Likewise 13:00 is
		// refused as a wake-up time.
		pickTime(change, R.id.editTextSleepTime, 9, 0);
		assertEquals("Sleep time should be in PM", ShadowToast.getTextOfLatestToast());
		assertEquals("10:00", sleep.getText().toString());
		pickTime(change, R.id.editTextWakeupTime, 13, 0);
		assertEquals("Wake time should be in AM", ShadowToast.getTextOfLatestToast());
		assertEquals("07:00", wakeup.getText().toString());
		pickTime(change, R.id.editTextSleepTime, 23, 15);
		pickTime(change, R.id.editTextWakeupTime, 5, 30);
		// 23:15 is accepted and shows as "11:15".
		assertEquals("11:15", sleep.getText().toString());
		change.getSupportActionBar().getCustomView().findViewById(R.id.imageBtnAction).performClick();
		settle();

		assertTrue(change.isFinishing());
		SleepWakeup saved = null;
		SleepWakupDataSource swds = new SleepWakupDataSource(main);
		swds.open();
		for (SleepWakeup sw : swds.getSleepWakupDiary().ListSleepWakeupDiary)
			if (sw.DayName.equals(day))
				saved = sw;
		swds.close();
		// The times are stored as HHmm strings: 5:30 becomes "0530" and 23:15 becomes "2315".
		assertEquals("0530", saved.WakeupTime);
		assertEquals("2315", saved.SleepTime);
		String sent = server.diary(userId, "Sleep", null);
		// The sent diary is also the failure message, so a mismatch shows what was actually sent.
		assertTrue(sent, sent.contains("DayName=\"" + day + "\" WakeupTime=\"0530\" SleepTime=\"2315\""));

		// The change screen was built apart from main, so its result is handed to main by hand;
		// the row then shows the new times.
		shadowOf(main).receiveResult(started.intent, shadowOf(change).getResultCode(),
				shadowOf(change).getResultIntent());
		settle();
		row = list.getAdapter().getView(1, null, list);
		assertEquals("05:30 AM", text(row, R.id.txtWakeupTime));
		assertEquals("11:15 PM", text(row, R.id.txtSleepTime));
		assertTrue(shows(main, "Sleep diary saved"));
	}

	@Test
	public void aWeekdaySaveThatFailsIsReported() {
		ListView list = (ListView) openSettings().findViewById(R.id.list);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		ActivityChangeWakeupSleepTime change = Robolectric
				.buildActivity(ActivityChangeWakeupSleepTime.class, started.intent).setup().get();
		db().execSQL("DELETE FROM TblSleepWakup"); // the save then fails on a diary it cannot read
		change.getSupportActionBar().getCustomView().findViewById(R.id.imageBtnAction).performClick();
		settle();
		// Even a failed save finishes the screen, and its result carries the error.
		assertTrue(change.isFinishing());
		assertEquals(-200, shadowOf(change).getResultCode()); // SyncError
		assertEquals("Error Occurred", shadowOf(change).getResultIntent().getStringExtra("message"));
	}

	@Test
	public void oneDataSourceStoresAndChangesTheWeekTimes() {
		SleepWakupDataSource swds = new SleepWakupDataSource(RuntimeEnvironment.getApplication());
		swds.open();
		// Seeds the week's default times; changing the first day's wake-up and reading it back
		// through the same open source checks both writes.
		swds.insertDefaultData(1, "0700", "2200", 0);
		SleepWakeupDiary swd = swds.getSleepWakupDiary();
		swd.ListSleepWakeupDiary.get(0).WakeupTime = "0530";
		swds.updateSleepWakupDiary(1, swd, 0);
		assertEquals("0530", swds.getSleepWakupDiary().ListSleepWakeupDiary.get(0).WakeupTime);
		swds.close();
	}

	@Test
	public void shownDialogsComeBackWithTheirTextsWhenTheScreenIsRecreated() {
		View v = openSettings();
		logFood();
		chooseMeals(v, 8);
		settle();
		// The meals confirmation is still showing when the screen is recreated.
		mainScreen.recreate();
		settle();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(confirm.isShowing());
		assertTrue(shadowOf(confirm).getMessage().toString().startsWith("Current meal number will change"));
		assertEquals("Ok", confirm.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// A recreated dialog has no owner to answer: its buttons just close it.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		// The change screen is started directly with the extras it reads: pkId plus the sleep and
		// wake-up times in HHmm.
		Intent intent = new Intent().putExtra("pkId", 1).putExtra("SleepTime", "2200").putExtra("WakeupTime", "0700");
		ActivityController<ActivityChangeWakeupSleepTime> change = Robolectric
				.buildActivity(ActivityChangeWakeupSleepTime.class, intent).setup();
		// Tapping the sleep field opens the time picker, which must survive the recreate with its
		// title.
		change.get().findViewById(R.id.editTextSleepTime).performClick();
		settle();
		change.recreate();
		settle();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		assertTrue(picker.isShowing());
		assertEquals("Sleep time", shadowOf(picker).getTitle().toString());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Picking 23:15 after the recreate still updates the field, showing it works on the new
		// screen.
		pickTime(change.get(), R.id.editTextSleepTime, 23, 15);
		assertEquals("11:15", ((EditText) change.get().findViewById(R.id.editTextSleepTime)).getText().toString());
	}

	private void logFood() {
		FoodDataSource fds = new FoodDataSource(main);
		fds.open();
		CurrentFoodDiary cfd = fds.getFoodDiary(Utils.getCurrentDateInt(), "CreatedDate");
		Food food = new Food();
		food.Name = "Apple";
		// The food goes into the first meal of today's diary, and the whole diary is written back.
		cfd.foodDiary.ListFoodDiary.get(0).ListFood.add(food);
		fds.updateFoodDiary(cfd.pkId, cfd.foodDiary, 0);
		fds.close();
	}

	private View openSettings() {
		// These times fix the expectations in the weekday tests: row 1 starts at 07:00 AM and
		// 10:00 PM.
		signUp("alice", "0700", "2200");
		userId = server.userId("alice");
		mainScreen = Robolectric.buildActivity(FragmentChangeActivity.class).setup();
		main = mainScreen.get();
		settleFor(100);
		return openFromMenu(main, "Settings", SettingsFragment.class);
	}

	private void chooseMeals(View v, int meals) {
		v.findViewById(R.id.editTextCurrentMeals).performClick();
		AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Select meals", shadowOf(popup).getTitle().toString());
		// The picker lists seven counts, 6 to 12.
		assertEquals(7, popup.getListView().getAdapter().getCount());
		// The item index is meals - 6, so 9 meals picks index 3 and 8 picks index 2.
		shadowOf(popup).clickOnItem(meals - 6);
	}

	private CurrentFoodDiary todaysMeals() {
		FoodDataSource fds = new FoodDataSource(main);
		fds.open();
		CurrentFoodDiary cfd = fds.getFoodDiary(Utils.getCurrentDateInt(), "CreatedDate");
		fds.close();
		return cfd;
	}

	private int storedUserMeals() {
		UserDataSource uds = new UserDataSource(main);
		uds.open();
		int meals = uds.getUser().getMeals();
		uds.close();
		return meals;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}

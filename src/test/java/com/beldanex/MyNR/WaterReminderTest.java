/*
 * Tests the water reminder from a meal alarm through to the synced food diary. alarm finds a
 * meal's task by name and sends its id to OnAlarmReceiver. posted reads back a notification by id,
 * and the water notification uses the negated meal alarm id. tap builds FragmentChangeActivity
 * from a notification's saved content intent and keeps the controller and activity in fields,
 * which content and text then read through the fragment in content_frame. Cancel on the water
 * screen leaves the food diary and the server copy unchanged, while OK marks the meal's water
 * intake, flags the row as synced and sends the diary.
 */
package com.beldanex.MyNR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.pelsalor.dbhelper.GymDataSource;
import com.pelsalor.dbhelper.NotificationDataSource;
import com.pelsalor.models.CurrentGymDiary;
import com.pelsalor.models.FoodDiary;
import com.pelsalor.models.FoodType;
import com.pelsalor.receivers.OnAlarmReceiver;
import com.pelsalor.services.NutritionTask;
import com.pelsalor.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.simpleframework.xml.core.Persister;

/**
 * The water reminder: the day's last meal alarm (of six, "Meal 6") also posts a water notification,
 * beside the meal's own, whose tap opens WaterFragment; OK there marks the meal's water intake and syncs the food diary.
 */
@RunWith(RobolectricTestRunner.class)
public class WaterReminderTest extends AppTestSupport {

	Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by tap() and replaced after recreate(), so content() always reads the screen shown last.
	 */
	FragmentChangeActivity activity;
	ActivityController<FragmentChangeActivity> controller;

	@Test
	public void lastMealAlarmGivesTheWaterReminderWhoseTapOpensTheWaterScreen() throws Exception {
		signUp("water", "0700", "2300");
		alarm("Meal 1");
		// Meal 1 posts one notification that mentions water, and no separate water reminder.
		assertEquals("[Time to eat Meal 1 and drink water.]", notificationTexts().toString());

		int meal6 = alarm("Meal 6");
		// Both stay: the meal's own reminder and the water one beside it
		assertEquals("Time to eat Meal 6 and drink water.", shadowOf(posted(meal6)).getContentText().toString());
		// The water reminder sits under the negated meal id, so it does not replace the meal's own
		// notification.
		assertEquals("Please intake water ( Meal 6 )", shadowOf(posted(-meal6)).getContentText().toString());
		assertTrue(tap(posted(meal6)) instanceof MealDiaryActivity);
		assertTrue(startNext(activity) instanceof FoodNotificationFragment);
		assertTrue(tap(posted(-meal6)) instanceof WaterFragment);
		assertEquals("Water Reminder", ((TextView) activity.getSupportActionBar().getCustomView()
				.findViewById(R.id.textViewTitle)).getText().toString());
		assertEquals("Meal 6", text(R.id.txtExtraMessage));
		// Turned, the screen is made again, the water screen with it
		activity = controller.recreate().get();
		settleFor(100);
		assertEquals("Meal 6", text(R.id.txtExtraMessage));
		// Weight 150 and six meals, no gym days: 75 oz
		assertTrue(text(R.id.txtWaterMessage).contains("Total 6.3 no. of glasses or 0.7 bottles per meal"));

		// Taken before Cancel so the check below proves that Cancel sends nothing to the server.
		String synced = server.diary(server.userId("water"), "Food", today());
		content().getView().findViewById(R.id.btnWaterNotificationCancel).performClick();
		settleFor(100);
		assertTrue(content() instanceof MealDiaryActivity);
		assertEquals("[]", watered(storedFoodDiary()).toString());
		assertEquals(synced, server.diary(server.userId("water"), "Food", today()));
	}

	@Test
	public void okMarksTheMealsWaterIntakeAndSyncsIt() throws Exception {
		signUp("water", "0700", "2300");
		// Three gym days
		GymDataSource gds = new GymDataSource(app);
		gds.open();
		// insertTempData creates the week's gym rows before their timers are set.
		gds.insertTempData();
		CurrentGymDiary week = gds.getGymDiary();
		for (int day = 1; day <= 3; day++)
			week.gymDiary.ListGymDiary.get(day).Timer = "1800";
		gds.updateGymDiary(week.pkId, week.gymDiary, 0);
		gds.close();
		assertTrue(tap(posted(-alarm("Meal 6"))) instanceof WaterFragment);
		// More than two gym days add 20 oz: 95 oz
		assertTrue(text(R.id.txtWaterMessage).contains("Total 7.9 no. of glasses or 0.9 bottles per meal"));

		content().getView().findViewById(R.id.btnWaterNotificationOk).performClick();
		settleFor(100);
		assertTrue(content() instanceof MealDiaryActivity);
		// Only meal 6, the one whose alarm was sent, is marked.
		assertEquals("[6]", watered(storedFoodDiary()).toString());
		// IsSync 1 on today's food row shows that the change reached the server.
		assertEquals(1, foodIsSync());
		String synced = server.diary(server.userId("water"), "Food", today());
		// The server's copy is parsed with Simple XML and must show the same meal marked.
		assertEquals("[6]", watered(new Persister().read(FoodDiary.class, synced)).toString());
	}

	/**
	 * Sends today's alarm of that meal to OnAlarmReceiver, as the alarm set by NutritionAlarm does,
	 * and returns its alarm id.
	 */
	private int alarm(String meal) {
		NotificationDataSource nds = new NotificationDataSource(app);
		nds.open();
		// If no task has that name, the broadcast carries -1.
		int id = -1;
		for (NutritionTask task : nds.getAlarms())
			if (task.getName().equals(meal))
				id = task.getId();
		nds.close();
		app.sendBroadcast(new Intent(app, OnAlarmReceiver.class).putExtra(NutritionTask.EXTRA_TASK_ID, id));
		settle();
		return id;
	}

	private Notification posted(int id) {
		return shadowOf(notificationManager()).getNotification(id);
	}

	private List<String> notificationTexts() {
		List<String> texts = new ArrayList<String>();
		for (Notification n : shadowOf(notificationManager()).getAllNotifications())
			texts.add(shadowOf(n).getContentText().toString());
		return texts;
	}

	/** Opens the screen the notification's tap starts and returns its content. */
	private Fragment tap(Notification notification) {
		// The notification's PendingIntent keeps the intent it would fire, and that intent starts
		// the activity here.
		Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
		// The controller is kept so a test can recreate the activity later.
		controller = Robolectric.buildActivity(FragmentChangeActivity.class, intent).setup();
		activity = controller.get();
		settleFor(100);
		return content();
	}

	private NotificationManager notificationManager() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private Fragment content() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private String text(int id) {
		return ((TextView) content().getView().findViewById(id)).getText().toString();
	}

	private String today() {
		return String.valueOf(Utils.getCurrentDateInt());
	}

	private FoodDiary storedFoodDiary() {
		return NutritionRxReminderApplication.Instance.getMeals(Utils.getCurrentDateInt()).foodDiary;
	}

	private List<Integer> watered(FoodDiary diary) {
		List<Integer> meals = new ArrayList<Integer>();
		// Collects the pkId of each meal flagged IsWaterIntake; an empty list means no meal was
		// marked.
		for (FoodType meal : diary.ListFoodDiary)
			if (meal.IsWaterIntake)
				meals.add(meal.pkId);
		return meals;
	}

	private int foodIsSync() {
		SQLiteDatabase db = db();
		Cursor c = db.rawQuery("select IsSync from TblFood where CreatedDate = ?",
				new String[] { today() });
		// Today's TblFood row must exist, as sign-up creates one; getInt reads its single IsSync
		// column.
		c.moveToFirst();
		int isSync = c.getInt(0);
		c.close();
		db.close();
		return isSync;
	}
}

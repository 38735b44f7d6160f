/*
 * Drives the meal diary on the main screen as a user would: browsing days, adding catalogue and
 * custom foods, deleting foods, moving a meal's time and answering a meal notification. It then
 * checks the list rows, today's TblFood row, the server's Food diary and the stored alarms. open
 * fixes the clock at 08:00, signs up with wake 07:00 and sleep 22:00 and builds the screen. popup
 * and pick press the diary's menus and the lists, and startNext and giveBack move between the
 * diary and the screens it starts.
 */
package com.beldanex.MyNR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.pelsalor.dbhelper.FoodDataSource;
import com.pelsalor.dbhelper.NotificationDataSource;
import com.pelsalor.models.CurrentFoodDiary;
import com.pelsalor.services.NutritionTask;
import com.pelsalor.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The meal diary, the main screen's first section, driven as a user drives it. */
@RunWith(RobolectricTestRunner.class)
public class MealDiaryTest extends AppTestSupport {

	/**
	 * Today's date as the integer Utils gives, in text form; stored() and the server's Food diary
	 * are keyed by it.
	 */
	private String today;

	private ActivityController<FragmentChangeActivity> controller;
	private FragmentChangeActivity main;
	private int userId;

	@Test
	public void todaysMealsAndOtherDays() {
		open(null);
		List<String> rows = rows();
		// Six meals, each with a header row and, while it has no food, a "No food added yet" row,
		// make 12 rows.
		assertEquals(12, rows.size());
		assertEquals("Meal 1 08:00 AM", rows.get(0));
		assertEquals("No food added yet", rows.get(1));
		// The asserted times are 168 minutes apart: 08:00 to 22:00 split into five gaps gives
		// 08:00, 10:48, 13:36, and so on up to 22:00.
		assertEquals("Meal 6 10:00 PM", rows.get(10));
		View next = main.findViewById(R.id.btnNext);
		// Next stays disabled while today is shown.
		assertFalse(next.isEnabled());

		main.findViewById(R.id.btnPrevious).performClick();
		settle();
		assertEquals(View.GONE, main.findViewById(R.id.lvMealDiary).getVisibility());
		// The previous day has no diary, so the list is hidden and the no-record message shows
		// instead.
		assertTrue(shows(main, main.getString(R.string.no_record_message)));
		assertTrue(next.isEnabled());

		next.performClick();
		settle();
		assertFalse(next.isEnabled());
		assertEquals(View.VISIBLE, main.findViewById(R.id.lvMealDiary).getVisibility());
		// Coming back to today shows the same rows as before.
		assertEquals(rows, rows());
	}

	@Test
	public void addFoodFromCatalogueAndCustom() throws Exception {
		open(null);
		popup("Meal 1", "Add food");
		Activity categories = startNext(main);
		assertEquals(Arrays.asList("Fruit", "Vegetables", "Grains", "Protein", "Dairy", "Custom"), items(categories));
		pick(categories, "Fruit");
		Activity foods = startNext(categories);
		assertEquals(Arrays.asList("Apple", "Banana", "Orange", "Strawberries"), items(foods));
		pick(foods, "Banana");
		giveBack(foods, categories);
		giveBack(categories, main);
		// The food takes the place of Meal 1's placeholder row.
		assertEquals("Banana", rows().get(1));

		popup("Meal 2", "Add food");
		categories = startNext(main);
		pick(categories, "Custom");
		Activity custom = startNext(categories);
		View save = ((SherlockFragmentActivity) custom).getSupportActionBar().getCustomView().findViewById(R.id.imageBtnAction);
		save.performClick();
		// Saving with an empty custom name keeps the custom screen open.
		assertFalse(custom.isFinishing());
		((EditText) custom.findViewById(R.id.editText_customFood)).setText("Crème brûlée");
		save.performClick();
		giveBack(custom, categories);
		giveBack(categories, main);

		// Leaving the day and coming back reads the diary again from TblFood.
		main.findViewById(R.id.btnPrevious).performClick();
		main.findViewById(R.id.btnNext).performClick();
		settle();
		assertEquals(Arrays.asList("Meal 1 08:00 AM", "Banana", "Meal 2 10:48 AM", "Crème brûlée"), rows().subList(0, 4));
		// "1" is the IsSync flag, meaning today's diary has reached the server.
		assertEquals("1", stored()[0]);
		assertTrue(stored()[1].contains("Name=\"Crème brûlée\""));
		String synced = server.diary(userId, "Food", today);
		assertTrue(synced.contains("Name=\"Banana\""));
		assertTrue(synced.contains("Name=\"Crème brûlée\""));
	}

	@Test
	public void deleteFoods() throws Exception {
		open(null);
		addCustomFood("Meal 1", "Toast");
		addCustomFood("Meal 1", "Tea");
		popup("Meal 1", "Edit");
		View close = main.getSupportActionBar().getCustomView().findViewById(R.id.imageBtnAction);
		assertEquals(View.VISIBLE, close.getVisibility());
		assertEquals(View.VISIBLE, row(1).findViewById(R.id.img_food_delete).getVisibility());
		// In edit mode for Meal 1, its foods show a delete icon, while row 4, Meal 2's
		// placeholder, does not.
		assertEquals(View.GONE, row(4).findViewById(R.id.img_food_delete).getVisibility());

		row(1).findViewById(R.id.img_food_delete).performClick();
		settle();
		assertEquals(Arrays.asList("Meal 1 08:00 AM", "Tea", "Meal 2 10:48 AM"), rows().subList(0, 3));
		// After Toast is deleted, Tea moves up to row 1 and edit mode stays on.
		assertEquals(View.VISIBLE, row(1).findViewById(R.id.img_food_delete).getVisibility());
		assertFalse(stored()[1].contains("Toast"));
		assertFalse(server.diary(userId, "Food", today).contains("Toast"));
		assertTrue(server.diary(userId, "Food", today).contains("Tea"));

		// The action button leaves edit mode and hides the delete icons.
		close.performClick();
		assertEquals(View.GONE, close.getVisibility());
		assertEquals(View.GONE, row(1).findViewById(R.id.img_food_delete).getVisibility());
	}

	@Test
	public void changeMealTimeAfterEditMode() {
		open(null);
		popup("Meal 2", "Edit");
		// Leaves edit mode before the same meal's menu is used again.
		main.getSupportActionBar().getCustomView().findViewById(R.id.imageBtnAction).performClick();

		popup("Meal 2", "Set reminder");
		pickTime(9, 5);
		assertEquals("Meal 2 09:05 AM", rows().get(2));
		assertTrue(stored()[1].contains("Timer=\"0905\""));
		assertTrue(server.diary(userId, "Food", today).contains("Timer=\"0905\""));
		NotificationDataSource alarms = new NotificationDataSource(main);
		alarms.open();
		boolean planned = false;
		for (NutritionTask task : alarms.getAlarms())
			planned |= task.getName().equals("Meal 2") && task.getAlarmTime().equals("0905");
		alarms.close();
		assertTrue(planned);
	}

	@Test
	public void mealReminderCancelThenOk() throws Exception {
		// The reminder intent makes the main screen start FoodNotificationFragment, titled with
		// the task extra.
		open(reminder("Time for Meal 3"));
		Activity note = startNext(main);
		assertTrue(note instanceof FoodNotificationFragment);
		TextView header = (TextView) ((SherlockFragmentActivity) note).getSupportActionBar().getCustomView().findViewById(R.id.textViewTitle);
		assertEquals("Time for Meal 3", header.getText().toString());
		assertNotNull(((ImageView) note.findViewById(R.id.img_timing_is_everything)).getDrawable());
		note.findViewById(R.id.btnNotificationChooseFoodCancel).performClick();
		giveBack(note, main);
		// Cancel adds nothing: row 5 is still Meal 3's placeholder.
		assertEquals("No food added yet", rows().get(5));

		// The second notification is delivered to the running screen, which again starts the
		// notification screen after the menu's delay.
		controller.newIntent(reminder("Eat now"));
		settleFor(100);
		note = startNext(main);
		note.findViewById(R.id.btnNotificationChooseFoodOk).performClick();
		Activity categories = startNext(note);
		// The categories screen receives meal 3, the same number as the notification's
		// NUTRITION_ID.
		assertEquals(3, categories.getIntent().getIntExtra(MealDiaryActivity.MEAL_KEY, 0));
		pick(categories, "Protein");
		Activity foods = startNext(categories);
		pick(foods, "Eggs");
		giveBack(foods, categories);
		giveBack(categories, note);
		giveBack(note, main);
		// Rows 4 and 5 are Meal 3's header at 13:36 and the added food.
		assertEquals(Arrays.asList("Meal 3 01:36 PM", "Eggs"), rows().subList(4, 6));
		assertTrue(server.diary(userId, "Food", today).contains("Name=\"Eggs\""));
	}

	@Test
	public void oneDataSourceSavesTheDiaryTwice() {
		open(null);
		FoodDataSource fds = new FoodDataSource(main);
		fds.open();
		CurrentFoodDiary cfd = fds.getFoodDiary(Utils.getCurrentDateInt(), "CreatedDate");
		// The first save writes the unchanged diary; the second, through the same open data
		// source, must still store the renamed meal.
		fds.updateFoodDiary(cfd.pkId, cfd.foodDiary, 0);
		cfd.foodDiary.ListFoodDiary.get(0).Name = "Brunch";
		fds.updateFoodDiary(cfd.pkId, cfd.foodDiary, 0);
		cfd = fds.getFoodDiary(Utils.getCurrentDateInt(), "CreatedDate");
		fds.close();
		assertEquals("Brunch", cfd.foodDiary.ListFoodDiary.get(0).Name);
	}

	/** At 08:00 signs a user up (Register also loads the catalogue) and opens the main screen. */
	private void open(Intent intent) {
		clockAt(false, 800);
		// Read after clockAt, so it is the fixed clock's date.
		today = String.valueOf(Utils.getCurrentDateInt());
		signUp("alice", "0700", "2200");
		userId = server.userId("alice");
		controller = Robolectric.buildActivity(FragmentChangeActivity.class, intent).setup();
		main = controller.get();
		// The menu switches the content 100 ms later.
		settleFor(100);
	}

	/** The intent a tapped meal notification opens. */
	private Intent reminder(String task) {
		return new Intent(NutritionRxReminderApplication.Instance, FragmentChangeActivity.class)
				.putExtra("com.pelsalor.NUTRITION_ID", 3).putExtra("com.pelsalor.NUTRITION_TYPE", 0)
				.putExtra("com.pelsalor.NUTRITION_TASK", task);
	}

	private void addCustomFood(String meal, String name) throws Exception {
		popup(meal, "Add food");
		Activity categories = startNext(main);
		pick(categories, "Custom");
		Activity custom = startNext(categories);
		((EditText) custom.findViewById(R.id.editText_customFood)).setText(name);
		((SherlockFragmentActivity) custom).getSupportActionBar().getCustomView().findViewById(R.id.imageBtnAction).performClick();
		giveBack(custom, categories);
		giveBack(categories, main);
	}

	/** Taps the meal's action button and an item of the popup menu it opens. */
	private void popup(String meal, String item) {
		int position = 0;
		// The trailing space matches only a header row, whose text is the meal name followed by
		// its time; if no row matches, rows().get throws once position runs past the end.
		while (!rows().get(position).startsWith(meal + " "))
			position++;
		row(position).findViewById(R.id.btnMealAction).performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(meal, shadowOf(menu).getTitle().toString());
		shadowOf(menu).clickOnItem(Arrays.asList(shadowOf(menu).getItems()).indexOf(item));
		settle();
	}

	/** The row view the diary's list draws at a position. */
	private View row(int position) {
		ListView list = (ListView) main.findViewById(R.id.lvMealDiary);
		list.getAdapter().getItemViewType(position);
		return list.getAdapter().getView(position, null, list);
	}

	/** Each row's texts: "Meal 1 08:00 AM" for a meal, the name for a food. */
	private List<String> rows() {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < ((ListView) main.findViewById(R.id.lvMealDiary)).getAdapter().getCount(); i++)
			rows.add(String.join(" ", texts(row(i))));
		return rows;
	}

	private List<String> items(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.list);
		// populateItems creates the list's row views so getChildAt can return them.
		shadowOf(list).populateItems();
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			items.add(String.join(" ", texts(list.getChildAt(i))));
		return items;
	}

	private void pick(Activity screen, String item) {
		ListView list = (ListView) screen.findViewById(R.id.list);
		shadowOf(list).populateItems();
		// Clicks the first row whose text contains item, so a longer name containing it would also
		// match.
		shadowOf(list).clickFirstItemContainingText(item);
		settle();
	}

	/** TblFood's IsSync and FoodData for today. */
	private String[] stored() {
		Cursor c = db().rawQuery(
				"SELECT IsSync, FoodData FROM TblFood WHERE CreatedDate = ?", new String[] { today });
		// Fails the test if today has no TblFood row.
		assertTrue(c.moveToFirst());
		String[] row = { c.getString(0), c.getString(1) };
		c.close();
		return row;
	}
}

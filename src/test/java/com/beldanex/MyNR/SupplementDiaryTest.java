/*
 * Exercises the supplement reminder screens through the helpers of ReminderDiarySupport, which
 * open the screen, click, read list rows, answer dialogs and look up alarms. store writes a diary
 * for today plus a day offset, and supplement builds an entry whose name is Base64-encoded and
 * whose times come from days(time, offsets). The tests cover making today's diary from the latest
 * stored one, paging between days, checks on adding, the category picker, editing in place,
 * deleting one day or all days with their alarms, a data source used for two updates, and writes
 * that fail.
 */
package com.beldanex.MyNR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.pelsalor.dbhelper.HashTableDataSource;
import com.pelsalor.dbhelper.SupplementDataSource;
import com.pelsalor.models.CurrentSupplementDiary;
import com.pelsalor.models.Supplement;
import com.pelsalor.utils.AlarmType;
import com.pelsalor.utils.Utils;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The supplement reminders, from the side menu's "Supplement Reminder" row. */
@RunWith(RobolectricTestRunner.class)
public class SupplementDiaryTest extends ReminderDiarySupport {

	@Test
	public void weekdayShowsTodaysCopyOfTheLatestDiaryAndPagesDays() throws Exception {
		signUp();
		// Only yesterday has a diary: opening the screen makes today's from it
		store(-1, supplement(1, "Vitamin C", "0830", 0, -1), supplement(2, "Zinc", "2100", 1));
		open("Supplement Reminder");
		assertEquals(weekday(0), text(main, R.id.txtDate));
		assertEquals("[Vitamin C 08:30 AM]", rows(list()).toString());
		// Today's copy sent to the server holds the whole week, Zinc included, even though Zinc is
		// not listed for today; names are compared in their encoded form.
		assertTrue(server.diary(userId, "Supplement", date(0)).contains(encoded("Zinc")));

		click(R.id.btnNext);
		assertEquals(weekday(1), text(main, R.id.txtDate));
		assertEquals("[Zinc 09:00 PM]", rows(list()).toString());
		click(R.id.btnPrevious);
		click(R.id.btnPrevious);
		assertEquals(weekday(-1), text(main, R.id.txtDate));
		assertEquals("[Vitamin C 08:30 AM]", rows(list()).toString());
		// Two days back no entry has a time, so the list is empty and the no-record message
		// appears.
		click(R.id.btnPrevious);
		assertEquals("[]", rows(list()).toString());
		assertTrue(shows(main, main.getString(R.string.no_record_message)));
	}

	@Test
	public void addSavesSyncsAndPlansTheReminderOnceADayAndANameAreGiven() throws Exception {
		signUp();
		open("Supplement Reminder");
		clickAction(main);
		Activity add = startNext(main);

		clickAction(add);
		// With no day ticked, saving shows the day message first, before the name is checked.
		assertTrue(showsSoon(add, add.getString(R.string.validate_prescription_message)));
		tick(add, R.id.lv_supplement_days, 0);
		clickAction(add);
		// Once a day is ticked, the missing name is reported in a toast and the add screen stays
		// open.
		assertEquals("Please enter supplement.", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());

		type(add, R.id.editText_SupplementName, "Fish oil");
		pickTime(add, R.id.linear_layout_AddSupplementTime, 21, 30);
		// A time picked as 21:30 is shown in 12-hour form.
		assertEquals("09:30 PM", text(add, R.id.txt_SupplementTime));
		clickAction(add);
		// giveBack hands the add screen's result to the diary screen, which then lists, syncs and
		// schedules the entry.
		giveBack(add, main);

		assertEquals("[Fish oil 09:30 PM]", rows(list()).toString());
		assertTrue(server.diary(userId, "Supplement", date(0)).contains(encoded("Fish oil")));
		assertEquals("", unsynced(2));
		// The alarm for entry 1 takes the supplement's name.
		assertEquals("Fish oil", alarm(1, AlarmType.Supplement).getName());
	}

	@Test
	public void nameIsChosenFromAStoredCategoryOrTypedAsCustom() throws Exception {
		signUp();
		// The catalogue changed on the server since the last check, so the start fetches it
		HashTableDataSource hashes = new HashTableDataSource(RuntimeEnvironment.getApplication());
		hashes.open();
		hashes.updateOnlineHashTables("tblSupplementCategory_No_Need", 0);
		hashes.updateOnlineHashTables("tblSupplement_No_Need", 0);
		hashes.close();
		open("Supplement Reminder");
		clickAction(main);
		Activity add = startNext(main);

		add.findViewById(R.id.row_next).performClick();
		Activity categories = startNext(add);
		ListView list = (ListView) categories.findViewById(R.id.list);
		// Custom comes after the categories read from the table.
		assertEquals("[Minerals, Other, Vitamins, Custom]", rows(list).toString());
		clickRow(list, "Vitamins");
		Activity names = startNext(categories);
		list = (ListView) names.findViewById(R.id.list);
		assertEquals("[Vitamin B12, Vitamin C, Vitamin D]", rows(list).toString());
		clickRow(list, "Vitamin C");
		// Results come back one screen at a time, names to categories and then categories to add,
		// so the two calls must keep this order.
		giveBack(names, categories);
		giveBack(categories, add);
		assertEquals("Vitamin C", text(add, R.id.editText_SupplementName));

		add.findViewById(R.id.row_next).performClick();
		categories = startNext(add);
		clickRow((ListView) categories.findViewById(R.id.list), "Custom");
		Activity custom = startNext(categories);
		type(custom, R.id.editText_customSupplement, "Beet juice");
		clickAction(custom);
		giveBack(custom, categories);
		giveBack(categories, add);
		assertEquals("Beet juice", text(add, R.id.editText_SupplementName));
	}

	@Test
	public void editReplacesTheEntryInPlaceKeepingItsId() throws Exception {
		signUp();
		store(0, supplement(1, "Iron", "0800", 0), supplement(2, "Zinc", "0900", 0),
				supplement(3, "Calcium", "1000", 0));
		open("Supplement Reminder");
		// Row 1 is edited twice and row 2 once; the final list shows that each edit replaces its
		// row where it stands.
		edit(1, R.id.editText_SupplementName, "Zinc forte");
		edit(2, R.id.editText_SupplementName, "Calcium D");
		edit(1, R.id.editText_SupplementName, "Zinc 50");

		assertEquals("[Iron 08:00 AM, Zinc 50 09:00 AM, Calcium D 10:00 AM]", rows(list()).toString());
		List<Supplement> stored = stored().supplementDiary.ListSupplementDiary;
		// Edited entries keep their pkId (2 and 3), so an edit is not a delete followed by an add.
		assertEquals(2, stored.get(1).pkId);
		assertEquals(3, stored.get(2).pkId);
		assertTrue(server.diary(userId, "Supplement", date(0)).contains(encoded("Calcium D")));
	}

	@Test
	public void deleteThisClearsTheShownWeekdayAndDeleteAllRemovesItAfterConfirmation() throws Exception {
		signUp();
		// 23:59, ahead of the 08:00 clock: the app plans only alarms still ahead today
		store(0, supplement(1, "Iron", "2359", 0, 1), supplement(2, "Zinc", "2359", 0));
		open("Supplement Reminder");
		runAlarmService();
		int ironAlarm = alarm(1, AlarmType.Supplement).getId();
		// runAlarmService schedules Iron's alarm for later today, since 23:59 is still ahead.
		assertTrue(scheduled(ironAlarm));

		popup(0, "Delete this");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The confirmation names the supplement, decoded from the stored Base64.
		assertEquals("Are you sure to delete this occurrence of Iron ?", shadowOf(confirm).getMessage().toString());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("[Zinc 11:59 PM]", rows(list()).toString());
		// Deleting this occurrence cancels the alarm scheduled for today.
		assertFalse(scheduled(ironAlarm));

		runAlarmService();
		int zincAlarm = alarm(2, AlarmType.Supplement).getId();
		popup(0, "Delete all");
		// Cancelling the confirmation keeps both the row and its alarm.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("[Zinc 11:59 PM]", rows(list()).toString());
		assertTrue(scheduled(zincAlarm));
		popup(0, "Delete all");
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("[]", rows(list()).toString());
		assertFalse(scheduled(zincAlarm));
		// After both deletes only Iron remains stored: Zinc has gone from every day, while Iron
		// had times today (0) and tomorrow (1).
		List<Supplement> stored = stored().supplementDiary.ListSupplementDiary;
		assertEquals(1, stored.size());
		// Today's time is cleared to an empty string, but tomorrow's 2359 stays, so deleting this
		// occurrence only touches the weekday on screen.
		assertEquals("", stored.get(0).getTimer(Integer.parseInt(date(0))));
		assertEquals("2359", stored.get(0).getTimer(Integer.parseInt(date(1))));
	}

	@Test
	public void oneDataSourceSavesTheDiaryTwice() {
		signUp();
		store(0, supplement(1, "Iron", "0800", 0));
		SupplementDataSource sds = new SupplementDataSource(RuntimeEnvironment.getApplication());
		sds.open();
		CurrentSupplementDiary csd = sds.getSupplementDiary(Utils.getCurrentDateInt(), "CreatedDate");
		// The first update writes the diary unchanged; the second, through the same open data
		// source, has to store the added Zinc as well.
		sds.updateSupplementDiary(csd.pkId, csd, 0);
		csd.supplementDiary.ListSupplementDiary.add(supplement(2, "Zinc", "0900", 0));
		sds.updateSupplementDiary(csd.pkId, csd, 0);
		sds.close();
		assertEquals(2, stored().supplementDiary.ListSupplementDiary.size());
	}

	@Test
	public void todaysCopyIsMarkedSyncedWhenAnOlderDiaryWasStoredLast() {
		signUp();
		store(-1, supplement(1, "Iron", "0800", 0));
		store(-2, supplement(1, "Zinc", "0800", 0));
		// Yesterday's Iron is chosen over the diary two days back even though that one was stored
		// last, so the copy follows the date and not the order of insertion.
		NutritionRxReminderApplication.Instance.checkTodaysData();
		assertEquals("Iron", stored().supplementDiary.ListSupplementDiary.get(0).getName());
		assertEquals("", unsynced(2));
	}

	@Test
	public void addEditAndDeleteThatCannotBeSavedAreReportedAndTheStoredDiaryShown() throws Exception {
		signUp();
		store(0, supplement(1, "Iron", "2359", 0), supplement(2, "Zinc", "2359", 0));
		open("Supplement Reminder");
		// From here on, updates to TblSupplement fail, so each action below has to report that
		// nothing was saved.
		failUpdates("TblSupplement");
		String notSaved = main.getString(R.string.not_saved_message);

		clickAction(main);
		Activity add = startNext(main);
		type(add, R.id.editText_SupplementName, "Fish oil");
		tick(add, R.id.lv_supplement_days, 0);
		clickAction(add);
		giveBack(add, main);
		assertTrue(showsSoon(main, notSaved));
		// Clearing the message keeps the next showsSoon from matching the one already on screen.
		Crouton.cancelAllCroutons();
		edit(0, R.id.editText_SupplementName, "Iron 65");
		assertTrue(showsSoon(main, notSaved));
		Crouton.cancelAllCroutons();
		popup(0, "Delete all");
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(showsSoon(main, notSaved));
		// After the failed writes the list shows what is stored, not the unsaved changes.
		assertEquals("[Iron 11:59 PM, Zinc 11:59 PM]", rows(list()).toString());
		assertEquals(2, stored().supplementDiary.ListSupplementDiary.size());
	}

	private static Supplement supplement(int id, String name, String time, int... dayOffsets) {
		Supplement s = new Supplement();
		s.pkId = id;
		// Names are stored Base64-encoded, as the screens decode them when shown.
		s.Name = Utils.encodeToBase64(name);
		s.Listdays = days(time, dayOffsets);
		return s;
	}

	/** Keeps a synced diary of supplements for today plus the offset. */
	private static void store(int dayOffset, Supplement... supplements) {
		CurrentSupplementDiary csd = new CurrentSupplementDiary();
		csd.createdDate = Long.parseLong(date(dayOffset));
		csd.supplementDiary = new com.pelsalor.models.SupplementDiary();
		// The list is copied into an ArrayList because Arrays.asList returns a list of fixed size
		// that cannot take further entries.
		csd.supplementDiary.ListSupplementDiary = new ArrayList<Supplement>(Arrays.asList(supplements));
		SupplementDataSource sds = new SupplementDataSource(RuntimeEnvironment.getApplication());
		sds.open();
		sds.insertSupplementDiary(csd, 1);
		sds.close();
	}

	private static CurrentSupplementDiary stored() {
		SupplementDataSource sds = new SupplementDataSource(RuntimeEnvironment.getApplication());
		sds.open();
		// Reads the diary stored under today's integer date, matched against the CreatedDate
		// column.
		CurrentSupplementDiary csd = sds.getSupplementDiary(Utils.getCurrentDateInt(), "CreatedDate");
		sds.close();
		return csd;
	}
}

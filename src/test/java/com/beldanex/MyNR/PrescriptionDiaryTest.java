/*
 * Drives the prescription reminder screens under Robolectric as a signed-up user, then checks what
 * each step leaves behind: the list rows, today's stored diary, the sync table, the server's diary
 * and the planned alarms. Every test first calls signUp, which sets the clock to 08:00. It then
 * seeds diaries with store and either works the screens or calls PrescriptionDataSource directly.
 * Names are kept Base64-encoded, so server checks compare against encoded(name). Each helper opens
 * its own data source and closes it after one read or write.
 */
package com.beldanex.MyNR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import com.pelsalor.dbhelper.PrescriptionDataSource;
import com.pelsalor.models.CurrentPrescriptionDiary;
import com.pelsalor.models.Prescription;
import com.pelsalor.models.PrescriptionDiary;
import com.pelsalor.utils.AlarmType;
import com.pelsalor.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The prescription reminders, from the side menu's "Prescription Reminder" row. */
@RunWith(RobolectricTestRunner.class)
public class PrescriptionDiaryTest extends ReminderDiarySupport {

	@Test
	public void addSavesAndSyncsThePrescription() throws Exception {
		signUp();
		open("Prescription Reminder");
		clickAction(main);
		Activity add = startNext(main);
		type(add, R.id.editText_PrescriptionName, "Metformin");
		// Offset 0 ticks today's weekday, so the reminder lands in today's diary, which is the one
		// the row, server and alarm checks read.
		tick(add, R.id.lv_prescription_days, 0);
		pickTime(add, R.id.img_prescription_timer, 7, 15);
		clickAction(add);
		giveBack(add, main);

		// A row's texts are joined by spaces, so 7:15 from the picker shows as name then "07:15
		// AM".
		assertEquals("[Metformin 07:15 AM]", rows(list()).toString());
		assertTrue(server.diary(userId, "Prescription", date(0)).contains(encoded("Metformin")));
		// Slot 1 is the prescription table; an empty name means nothing is left unsynced once the
		// save is sent.
		assertEquals("", unsynced(1));
		assertEquals("Metformin", alarm(1, AlarmType.Prescription).getName());
	}

	@Test
	public void editKeepsTheIdAndDeleteAllRemovesItsReminder() throws Exception {
		signUp();
		// Yesterday's prescriptions are carried to today when the app starts; 23:59 keeps their
		// alarms ahead of the 08:00 clock, so the app plans them
		store(-1, prescription(1, "Aspirin", "2359"), prescription(2, "Statin", "2359"));
		open("Prescription Reminder");
		// Row 1 is Statin (pkId 2). A second rename follows, so an entry that has already been
		// edited is edited again.
		edit(1, R.id.editText_PrescriptionName, "Atorvastatin");
		edit(1, R.id.editText_PrescriptionName, "Atorvastatin 20");
		assertEquals("[Aspirin 11:59 PM, Atorvastatin 20 11:59 PM]", rows(list()).toString());
		List<Prescription> stored = stored().prescriptionDiary.ListPrescriptionDiary;
		// pkId 2 still sits at index 1, so the edits replaced the entry in place rather than
		// adding one.
		assertEquals(2, stored.get(1).pkId);
		assertTrue(server.diary(userId, "Prescription", date(0)).contains(encoded("Atorvastatin 20")));

		// This plans today's alarms; the id read next is the task id, which scheduled matches
		// against each PendingIntent's request code.
		runAlarmService();
		int aspirinAlarm = alarm(1, AlarmType.Prescription).getId();
		assertTrue(scheduled(aspirinAlarm));
		// Row 0 is Aspirin; "Delete all" asks for confirmation before anything is removed.
		popup(0, "Delete all");
		// The list is laid out again while the delete runs, before its result comes back
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		executor.runAll();
		// One extra pixel of height makes the bounds differ from the last layout, so the pass is
		// not skipped.
		list().layout(0, 0, list().getWidth(), list().getHeight() + 1);
		settle();
		assertEquals("[Atorvastatin 20 11:59 PM]", rows(list()).toString());
		// After the delete, Aspirin's alarm is gone from AlarmManager, from the stored diary, from
		// the server's copy and from today's planned tasks.
		assertFalse(scheduled(aspirinAlarm));
		assertEquals(1, stored().prescriptionDiary.ListPrescriptionDiary.size());
		assertFalse(server.diary(userId, "Prescription", date(0)).contains(encoded("Aspirin")));
		assertNull(alarm(1, AlarmType.Prescription));
	}

	@Test
	public void oneDataSourceSavesTheDiaryTwice() {
		signUp();
		store(0, prescription(1, "Aspirin", "0800"));
		PrescriptionDataSource pds = new PrescriptionDataSource(RuntimeEnvironment.getApplication());
		pds.open();
		CurrentPrescriptionDiary cpd = pds.getPrescriptionDiary(Utils.getCurrentDateInt(), "CreatedDate");
		// The first write stores the diary unchanged. The second, through the same open source,
		// adds Statin, and the size of 2 shows that second write took effect.
		pds.updatePrescriptionDiary(cpd.pkId, cpd, 0);
		cpd.prescriptionDiary.ListPrescriptionDiary.add(prescription(2, "Statin", "0900"));
		pds.updatePrescriptionDiary(cpd.pkId, cpd, 0);
		pds.close();
		assertEquals(2, stored().prescriptionDiary.ListPrescriptionDiary.size());
	}

	@Test
	public void todaysCopyIsMarkedSyncedWhenAnOlderDiaryWasStoredLast() {
		signUp();
		store(-1, prescription(1, "Aspirin", "0800"));
		// The older diary is stored last, so the newest row in the table is not the newest date.
		store(-2, prescription(1, "Statin", "0800"));
		NutritionRxReminderApplication.Instance.checkTodaysData();
		// Today's copy is taken from yesterday (Aspirin), not from the row stored last (Statin).
		assertEquals("Aspirin", stored().prescriptionDiary.ListPrescriptionDiary.get(0).getName());
		assertEquals("", unsynced(1));
	}

	@Test
	public void aDiaryThatCannotBeReadShowsNoRecord() throws Exception {
		signUp();
		store(0, prescription(1, "Aspirin", "2359"));
		open("Prescription Reminder");
		// Renaming the table makes every read of the prescription diary fail.
		db().execSQL("ALTER TABLE TblPrescription RENAME TO TblPrescriptionLost");
		// Choosing the menu row again reloads the diary, now from the missing table.
		clickRow((ListView) main.findViewById(R.id.menu_frame).findViewById(R.id.list), "Prescription Reminder");
		assertEquals("[]", rows(list()).toString());
		assertTrue(showsSoon(main, main.getString(R.string.no_record_message)));
	}

	/**
	 * Builds an entry with its name stored as Base64, with the given HHmm time on today's weekday
	 * only.
	 */
	private static Prescription prescription(int id, String name, String time) {
		Prescription p = new Prescription();
		p.pkId = id;
		p.Name = Utils.encodeToBase64(name);
		p.Listdays = days(time, 0);
		return p;
	}

	/** Keeps a synced diary of prescriptions for today plus the offset. */
	private static void store(int dayOffset, Prescription... prescriptions) {
		CurrentPrescriptionDiary cpd = new CurrentPrescriptionDiary();
		// db_dateFormat gives a digits-only date, which is parsed to a number for createdDate.
		cpd.createdDate = Long.parseLong(date(dayOffset));
		cpd.prescriptionDiary = new PrescriptionDiary();
		cpd.prescriptionDiary.ListPrescriptionDiary = new ArrayList<Prescription>(Arrays.asList(prescriptions));
		PrescriptionDataSource pds = new PrescriptionDataSource(RuntimeEnvironment.getApplication());
		pds.open();
		pds.insertPrescriptionDiary(cpd, 1);
		pds.close();
	}

	private static CurrentPrescriptionDiary stored() {
		PrescriptionDataSource pds = new PrescriptionDataSource(RuntimeEnvironment.getApplication());
		pds.open();
		CurrentPrescriptionDiary cpd = pds.getPrescriptionDiary(Utils.getCurrentDateInt(), "CreatedDate");
		pds.close();
		return cpd;
	}
}

/*
 * Drives the gym reminder screen with the clock fixed at 08:00. It checks the week shown in the
 * list, the week stored through GymDataSource, TblGym's sync flag, the copy on the test server and
 * the alarms scheduled with AlarmManager. openGym signs up, opens the main screen and reaches
 * GymFragment through the menu. setTodaysTimeSoon and choose drive a row's popup and the time
 * picker, and storedWeek, gymIsSync and alarmTimes read back each stored copy.
 */
package com.beldanex.MyNR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsalor.dbhelper.GymDataSource;
import com.pelsalor.models.CurrentGymDiary;
import com.pelsalor.models.Gym;
import com.pelsalor.models.GymDiary;
import com.pelsalor.services.AlarmService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.simpleframework.xml.core.Persister;

/** The gym reminders: the menu row "Gym Reminder" opens GymFragment with one row per day. */
@RunWith(RobolectricTestRunner.class)
public class GymReminderTest extends AppTestSupport {

	/**
	 * Indexed as Calendar.DAY_OF_WEEK minus one, so index 0 is Sunday and 6 is Saturday; the first
	 * test expects Gym.pkId to use the same numbering.
	 */
	static final List<String> DAYS = Arrays.asList("Sunday", "Monday", "Tuesday", "Wednesday",
			"Thursday", "Friday", "Saturday");

	Application app = RuntimeEnvironment.getApplication();
	FragmentChangeActivity activity;
	ListView list;
	/**
	 * Index of the current day into DAYS and into the list's rows, set by openGym: on a Wednesday
	 * DAY_OF_WEEK is 4, so today is 3.
	 */
	int today;

	@Test
	public void firstVisitShowsTheWeekWithNoTimes() throws Exception {
		openGym();
		assertEquals(7, list.getAdapter().getCount());
		for (int day = 0; day < 7; day++) {
			assertEquals(DAYS.get(day), text(day, R.id.textViewGymDay));
			assertEquals("N/A", text(day, R.id.textViewGymTime));
		}
		// A freshly seeded week stores "-1" as every day's Timer, which the list shows as "N/A".
		for (Gym g : storedWeek())
			assertEquals(DAYS.get(g.pkId) + " -1", g.Day + " " + g.Timer);
	}

	@Test
	public void settingTodaysTimeSavesSyncsAndPlansItsAlarm() throws Exception {
		openGym();
		Calendar due = setTodaysTimeSoon();

		// With the clock at 08:00, due is 08:02: it is stored as "0802" and shown as "08:02 AM".
		String hhmm = new SimpleDateFormat("HHmm").format(due.getTime());
		assertEquals(new SimpleDateFormat("hh:mm a").format(due.getTime()), text(today, R.id.textViewGymTime));
		assertEquals(hhmm, storedWeek().get(today).Timer);
		assertEquals(1, gymIsSync());
		int userId = server.userId("gym");
		// The server keeps the week as XML, which Simple XML's Persister reads back into a
		// GymDiary.
		GymDiary synced = new Persister().read(GymDiary.class, server.diary(userId, "Gym", null));
		assertEquals(hhmm, synced.ListGymDiary.get(today).Timer);
		// alarmTimes first runs the AlarmService starts the app requested, so the 08:02 alarm is
		// looked for only after that.
		assertTrue(alarmTimes().contains(due.getTimeInMillis()));
	}

	@Test
	public void deletingTodaysTimeShowsNoTimeAndCancelsItsAlarm() throws Exception {
		openGym();
		Calendar due = setTodaysTimeSoon();
		assertTrue(alarmTimes().contains(due.getTimeInMillis()));

		list.getChildAt(today).findViewById(R.id.imgGymTimer).performClick();
		choose(DAYS.get(today), "Delete");

		assertEquals("N/A", text(today, R.id.textViewGymTime));
		// Delete writes "-1" back, the same value a day that was never set holds.
		assertEquals("-1", storedWeek().get(today).Timer);
		assertFalse(alarmTimes().contains(due.getTimeInMillis()));
	}

	@Test
	public void oneDataSourceSeedsAndSavesTheWeek() {
		GymDataSource gds = new GymDataSource(app);
		gds.open();
		// Seeds the week, then overwrites Sunday's time through the same open data source; a
		// separate data source in storedWeek must then read "0900".
		gds.insertTempData();
		CurrentGymDiary gd = gds.getGymDiary();
		gd.gymDiary.ListGymDiary.get(0).Timer = "0900";
		gds.updateGymDiary(gd.pkId, gd.gymDiary, 0);
		gds.close();
		assertEquals("0900", storedWeek().get(0).Timer);
	}

	@Test
	public void aTimeThatCannotBeSavedIsReportedSo() throws Exception {
		openGym();
		// From here on, updates to TblGym fail, so the picked time must not reach storage and the
		// screen must report it.
		ReminderDiarySupport.failUpdates("TblGym");
		setTodaysTimeSoon();
		assertTrue(ReminderDiarySupport.showsSoon(activity, "Not saved. Please try again."));
		assertEquals("-1", storedWeek().get(today).Timer);
	}

	@Test
	public void aRowsTimerOpensItsOwnDayWhateverOrderTheWeekIsKeptIn() throws Exception {
		// The week kept from Monday on; each day keeps its id (Sunday 0)
		GymDataSource gds = new GymDataSource(app);
		gds.open();
		gds.insertTempData();
		CurrentGymDiary week = gds.getGymDiary();
		// Moves Sunday from the front of the list to the end: row 6 now holds Sunday, so its timer
		// must open a popup titled "Sunday", not "Saturday".
		week.gymDiary.ListGymDiary.add(week.gymDiary.ListGymDiary.remove(0));
		gds.updateGymDiary(week.pkId, week.gymDiary, 0);
		gds.close();
		openGym();
		list.getChildAt(6).findViewById(R.id.imgGymTimer).performClick();
		// The check is the title assertion inside choose; Cancel only closes the popup.
		choose("Sunday", "Cancel");
	}

	/** At 08:00 signs up, opens the main screen and taps its menu row "Gym Reminder". */
	private void openGym() {
		clockAt(false, 800);
		// Computed after clockAt, so it indexes the day of the fixed clock.
		today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		signUp("gym", "0700", "2300");
		activity = Robolectric.buildActivity(FragmentChangeActivity.class).setup().get();
		settleFor(100);
		ListView menu = (ListView) activity.findViewById(R.id.menu_frame).findViewById(R.id.list);
		// Opens the sliding menu before its rows are read as children; the row is then found by
		// its title, not by a fixed position.
		activity.getSupportActionBar().getCustomView().findViewById(R.id.imageBtnIndicator).performClick();
		settleFor(20);
		for (int i = 0; i < menu.getChildCount(); i++) {
			View row = menu.getChildAt(i);
			if (((TextView) row.findViewById(R.id.row_title)).getText().toString().equals("Gym Reminder"))
				menu.performItemClick(row, i, i);
		}
		settleFor(0);
		list = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame)
				.getView().findViewById(R.id.list);
		// Fails if the tap did not reach the "Gym Reminder" row and some other fragment fills the
		// content frame.
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof GymFragment);
	}

	/** Sets today's gym time to two minutes from now (08:02) through the row's timer and the time picker. */
	private Calendar setTodaysTimeSoon() {
		Calendar due = Calendar.getInstance();
		due.add(Calendar.MINUTE, 2);
		// Seconds and milliseconds are zeroed so due equals the alarm's trigger time to the
		// millisecond.
		due.set(Calendar.SECOND, 0);
		due.set(Calendar.MILLISECOND, 0);
		list.getChildAt(today).findViewById(R.id.imgGymTimer).performClick();
		choose(DAYS.get(today), "Set reminder");
		pickTime(due.get(Calendar.HOUR_OF_DAY), due.get(Calendar.MINUTE));
		return due;
	}

	private void choose(String title, String item) {
		AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(popup).getTitle().toString());
		// The item is found by its text, so the order of the popup's items does not matter.
		shadowOf(popup).clickOnItem(Arrays.asList(shadowOf(popup).getItems()).indexOf(item));
		settleFor(0);
	}

	private String text(int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	private ArrayList<Gym> storedWeek() {
		GymDataSource gds = new GymDataSource(app);
		gds.open();
		// getGymDiary has already built the list, so it is still used after close.
		ArrayList<Gym> week = gds.getGymDiary().gymDiary.ListGymDiary;
		gds.close();
		return week;
	}

	private int gymIsSync() {
		SQLiteDatabase db = db();
		// Reads IsSync of the first TblGym row, the row that holds the week; 1 means the week
		// reached the server.
		Cursor c = db.rawQuery("select IsSync from TblGym", null);
		c.moveToFirst();
		int isSync = c.getInt(0);
		c.close();
		db.close();
		return isSync;
	}

	/** Runs the AlarmService starts the app asked for, as the system would, and lists the alarms' times. */
	private List<Long> alarmTimes() {
		Intent started;
		// Takes started-service intents one by one until none is left, so a later call only runs
		// the starts made since the previous call.
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			if (started.getComponent().getClassName().equals(AlarmService.class.getName())) {
				Robolectric.buildService(AlarmService.class, started).create().startCommand(0, 1);
				// Idles every looper so work the service posted finishes before the scheduled
				// alarms are read.
				for (Looper looper : ShadowLooper.getAllLoopers())
					shadowOf(looper).idle();
			}
		}
		List<Long> times = new ArrayList<Long>();
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		for (ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms())
			times.add(alarm.triggerAtTime);
		return times;
	}
}

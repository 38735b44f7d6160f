package com.beldanex.MyNR;

import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.pelsalor.dbhelper.HashTableDataSource;
import com.pelsalor.dbhelper.NotificationDataSource;
import com.pelsalor.models.Day;
import com.pelsalor.services.AlarmService;
import com.pelsalor.services.NutritionTask;
import com.pelsalor.utils.AlarmType;
import com.pelsalor.utils.Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * A user's steps on the reminder diaries (supplement and prescription share their layouts) and
 * what the app shows and keeps, for SupplementDiaryTest and PrescriptionDiaryTest.
 */
abstract class ReminderDiarySupport extends AppTestSupport {

	FragmentChangeActivity main;
	int userId;

	/** Signs up, starts the app at its launcher screen and opens a row of the side menu. */
	void open(String menuRow) throws Exception {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		settle();
		main = (FragmentChangeActivity) startNext(splash);
		settleFor(100);
		clickRow((ListView) main.findViewById(R.id.menu_frame).findViewById(R.id.list), menuRow);
	}

	/** At 08:00 signs "sam" up; times of day in the tests are chosen against that clock. */
	void signUp() {
		clockAt(false, 800);
		signUp("sam", "0700", "2200");
		userId = server.userId("sam");
	}

	/** Taps the header's action: add on a diary, save on the other screens. */
	void clickAction(Activity activity) {
		((SherlockFragmentActivity) activity).getSupportActionBar().getCustomView()
				.findViewById(R.id.imageBtnAction).performClick();
		settle();
	}

	void click(int id) {
		main.findViewById(id).performClick();
		settle();
	}

	/** Ticks the weekday of today plus the offset in a list of days. */
	void tick(Activity activity, int listId, int dayOffset) {
		ListView list = (ListView) activity.findViewById(listId);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); minus one gives the row index, e.g.
		// Wednesday 4 is row 3.
		int day = today(dayOffset).get(Calendar.DAY_OF_WEEK) - 1;
		list.getAdapter().getView(day, null, list).findViewById(R.id.cb_selected_day).performClick();
	}

	/** The row's action button, then an item of its popup menu. */
	void popup(int row, String item) {
		ListView list = list();
		list.getAdapter().getView(row, null, list).findViewById(R.id.btnSupplementAction).performClick();
		settle();
		ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Every item whose text matches is clicked; if none matches, nothing is clicked and no
		// error is raised.
		for (int i = 0; i < menu.getItems().length; i++)
			if (menu.getItems()[i].toString().equals(item))
				menu.clickOnItem(i);
		settle();
	}

	/** Confirms (or not) the dialog shown last. */
	void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		settle();
	}

	/** Edit reminder on a row: renames it in the add screen and saves. */
	void edit(int row, int nameId, String name) throws Exception {
		popup(row, "Edit reminder");
		Activity add = startNext(main);
		type(add, nameId, name);
		clickAction(add);
		giveBack(add, main);
	}

	void clickRow(ListView list, String text) {
		// The text has to equal a whole row as rows() builds it; indexOf gives -1 otherwise.
		int i = rows(list).indexOf(text);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
		settle();
	}

	/** Runs the AlarmService that the app started last, which plans today's alarms. */
	void runAlarmService() {
		Intent started, service = null;
		// Drains the whole started-service queue and keeps the last AlarmService intent, so older
		// starts are ignored.
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
			if (started.getComponent().getClassName().equals(AlarmService.class.getName()))
				service = started;
		Robolectric.buildService(AlarmService.class, service).create().startCommand(0, 1);
		// Idles every looper but the main one, so work the service posts to its own threads has
		// run before the test asserts.
		for (Looper looper : ShadowLooper.getAllLoopers())
			if (looper != Looper.getMainLooper())
				shadowOf(looper).idle();
	}

	/** From now on every update of the table fails, as on a database that can no longer write. */
	static void failUpdates(String table) {
		SQLiteDatabase db = db();
		// RAISE(ABORT) makes each UPDATE on the table throw. Nothing here drops the trigger, so it
		// stays for the rest of the test.
		db.execSQL("CREATE TRIGGER fail" + table + " BEFORE UPDATE ON " + table
				+ " BEGIN SELECT RAISE(ABORT, 'disk I/O error'); END");
		db.close();
	}

	ListView list() {
		return (ListView) main.findViewById(R.id.content_frame).findViewById(R.id.list);
	}

	/** Each row's texts, joined by spaces. */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(String.join(" ", texts(list.getAdapter().getView(i, null, list))));
		return rows;
	}

	/**
	 * Whether a message (a Crouton) with that text comes up within a few seconds: Croutons queue
	 * app-wide, so one may wait for the message before it.
	 */
	static boolean showsSoon(Activity activity, String text) {
		// Twenty rounds of 500 ms give the message up to 10 seconds of main-looper time.
		for (int i = 0; i < 20; i++) {
			if (shows(activity, text))
				return true;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		return false;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The slot of a table (0 gym, 1 prescription, 2 supplement, ...) that still has rows not synced. */
	static String unsynced(int slot) {
		HashTableDataSource htds = new HashTableDataSource(RuntimeEnvironment.getApplication());
		htds.open();
		// checkDataForSync returns one entry per table, indexed by the slot numbers above.
		String table = htds.checkDataForSync(RuntimeEnvironment.getApplication())[slot];
		htds.close();
		return table;
	}

	/** Today's reminder planned for the entry with that id, or null. */
	static NutritionTask alarm(int id, AlarmType type) {
		NotificationDataSource nds = new NotificationDataSource(RuntimeEnvironment.getApplication());
		nds.open();
		NutritionTask task = nds.getDeletedNutritionTask(id, type);
		nds.close();
		return task;
	}

	static boolean scheduled(int taskId) {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
			if (shadowOf(alarm.operation).getRequestCode() == taskId)
				return true;
		return false;
	}

	static Calendar today(int offset) {
		Calendar c = Utils.getCurrentDate();
		// Calendar.add rolls over months and years, so offsets across a month end work.
		c.add(Calendar.DATE, offset);
		return c;
	}

	static String date(int offset) {
		// store() parses this with Long.parseLong, so the format must produce digits only.
		return Utils.db_dateFormat.format(today(offset).getTime());
	}

	static String weekday(int offset) {
		// Uses the default locale, so the name matches the app only if both format days the same
		// way.
		return new SimpleDateFormat("EEEE").format(today(offset).getTime());
	}

	static String encoded(String name) {
		return Utils.encodeToBase64(name).trim();
	}

	/** The week's days with a time (HHmm) on the weekdays of today plus the offsets. */
	static ArrayList<Day> days(String time, int... dayOffsets) {
		ArrayList<Day> days = new ArrayList<Day>(Utils.getDays());
		// Same indexing as tick(): weekday minus one is the position in the week list.
		for (int offset : dayOffsets)
			days.get(today(offset).get(Calendar.DAY_OF_WEEK) - 1).setTimer(time);
		return days;
	}
}

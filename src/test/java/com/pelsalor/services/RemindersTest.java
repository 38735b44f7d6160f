/*
 * Exercises the reminder pipeline through Robolectric shadows rather than real time. setUpDay
 * signs up and stores a supplement and a prescription, and planDay adds today's gym time and asks
 * the application to plan. Robolectric only records startService calls, so runStartedServices runs
 * the queued AlarmService or WakefullService intents by hand. Assertions either read the shadow
 * AlarmManager's scheduled alarms as sorted HHmm strings, or fire every alarm's PendingIntent and
 * collect the posted notifications keyed by their text. Every helper needs the app field, so
 * setUpDay, or the boot test's own assignment, has to run first.
 */
package com.pelsalor.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Base64;

import com.beldanex.MyNR.ActivityPrescriptionDiary;
import com.beldanex.MyNR.AppTestSupport;
import com.beldanex.MyNR.FragmentChangeActivity;
import com.beldanex.MyNR.GymFragment;
import com.beldanex.MyNR.MealDiaryActivity;
import com.beldanex.MyNR.NutritionRxReminderApplication;
import com.beldanex.MyNR.R;
import com.beldanex.MyNR.SplashActivity;
import com.pelsalor.dbhelper.GymDataSource;
import com.pelsalor.dbhelper.PrescriptionDataSource;
import com.pelsalor.dbhelper.SupplementDataSource;
import com.pelsalor.models.CurrentGymDiary;
import com.pelsalor.models.CurrentPrescriptionDiary;
import com.pelsalor.models.CurrentSupplementDiary;
import com.pelsalor.models.Day;
import com.pelsalor.models.Gym;
import com.pelsalor.models.Prescription;
import com.pelsalor.models.PrescriptionDiary;
import com.pelsalor.models.Supplement;
import com.pelsalor.models.SupplementDiary;
import com.pelsalor.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * The day's reminders: planned into AlarmManager, fired into notifications, re-planned on a time
 * change, after a reboot and at midnight. The app reads the JDK clock in the default time zone
 * (and Utils' formats made in it), so the tests move "now" by setting that zone.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest extends AppTestSupport {

	/**
	 * Set by setUpDay or by the boot test before any helper runs; the data sources and shadows all
	 * take it as their context.
	 */
	private Application app;

	@Test
	public void plansOneAlarmPerTimeStillAheadToday() throws Exception {
		planDay("-1");
		// Meals 07:00..22:00 every 3 h (07:00 is past), the supplement and the prescription; no
		// gym alarm for a day without time.
		assertEquals("[0930, 1000, 1045, 1300, 1600, 1900, 2200]", alarmTimes().toString());
	}

	@Test
	public void aFiredReminderPostsItsTextUnderTheAppName() throws Exception {
		// With the gym at 11:30, ahead of the 08:00 clock, each kind of reminder has an alarm.
		// Firing them all can therefore post a meal, gym, supplement and prescription text.
		planDay("1130");
		Map<String, Notification> posted = fireAll();
		for (String text : new String[] { "Time to eat Meal 2 and drink water.", "Time to WORK OUT.",
				"Time to take Zinc.", "Time to take Aspirin." }) {
			// The failure message lists the texts actually posted, so a changed wording shows what
			// came out instead.
			assertTrue(text + " in " + posted.keySet(), posted.containsKey(text));
			assertEquals(app.getString(R.string.app_name),
					posted.get(text).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		}
	}

	@Test
	public void aTapOpensTheSectionWhetherTheScreenRunsOrNot() throws Exception {
		planDay("1130");
		Map<String, Notification> posted = fireAll();
		// Each tap's intent goes to the same activity, first as its launch intent and then through
		// newIntent on the running instance.
		ActivityController<FragmentChangeActivity> screen = Robolectric
				.buildActivity(FragmentChangeActivity.class, tap(posted, "Time to take Zinc.")).setup();
		// Written with its package because the short name SupplementDiary is imported from
		// com.pelsalor.models.
		assertEquals(com.beldanex.MyNR.SupplementDiary.class, content(screen));
		screen.newIntent(tap(posted, "Time to WORK OUT."));
		assertEquals(GymFragment.class, content(screen));
		screen.newIntent(tap(posted, "Time to take Aspirin."));
		assertEquals(ActivityPrescriptionDiary.class, content(screen));
		screen.newIntent(tap(posted, "Time to eat Meal 2 and drink water."));
		assertEquals(MealDiaryActivity.class, content(screen));
	}

	@Test
	public void aTimeChangeBroadcastPlansAgain() throws Exception {
		planDay("-1");
		// Before the change the gym has no time, so 11:30 must be absent; otherwise the later
		// assertion would pass without any re-plan.
		assertFalse(alarmTimes().contains("1130"));
		storeGym("1130");
		NutritionRxReminderApplication.Instance.broadcastNotificationTimeChanged();
		// Robolectric records the service this broadcast starts without running it, so it has to
		// be run here before the alarms can change.
		runStartedServices();
		assertTrue(alarmTimes().contains("1130"));
	}

	@Test
	public void afterABootTheAlarmsAreSetAgainAndTheLockReleased() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The lock is fetched before the broadcast; the isHeld checks below expect getLock to hand
		// back the same lock the boot handling acquires.
		PowerManager.WakeLock lock = WakefulIntentService.getLock(app);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idling the main looper delivers the queued broadcast to its receivers.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(lock.isHeld());
		// With no sign-up no service is started, yet the lock is released during the settle. A
		// boot with nothing to plan therefore does not keep the device awake.
		assertEquals("[]", runStartedServices().toString());
		assertFalse(lock.isHeld());

		setUpDay(800);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		settle();
		assertTrue(lock.isHeld());
		// Once signed up, a boot starts AlarmService and then WakefullService in that order, and
		// the lock stays held until both have run.
		assertEquals("[AlarmService, WakefullService]", runStartedServices().toString());
		assertFalse(lock.isHeld());
		// The same seven times as the 08:00 plan, since setUpDay(800) leaves the clock at 08:00
		// and no gym time is stored.
		assertEquals("[0930, 1000, 1045, 1300, 1600, 1900, 2200]", alarmTimes().toString());
	}

	@Test
	public void theMidnightTickPreparesAndPlansTheNewDay() throws Exception {
		setUpDay(2300);
		// Created before the tick is sent, because ACTION_TIME_TICK reaches only receivers
		// registered in code, never ones declared in the manifest.
		Robolectric.buildService(WakefullService.class).create();
		// The day is set up at 23:00 and the clock then moves to 00:00. At midnight every meal
		// time is still ahead, so 0700 is expected here, unlike in the 08:00 plans.
		clockAt(true, 0);
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		runStartedServices();
		assertEquals("[0700, 0930, 1000, 1045, 1300, 1600, 1900, 2200]", alarmTimes().toString());
	}

	@Test
	public void startUpOnANewDayPlansTodaysSupplementsToo() throws Exception {
		setUpDay(2300);
		clockAt(true, 800);
		Robolectric.buildActivity(SplashActivity.class).setup();
		runStartedServices();
		// The 0930 and 1000-free parts are not what matters here: the meals alone would give 1000,
		// 1300, 1600, 1900 and 2200. The 0930 and 1045 entries show the supplement and
		// prescription were planned on start-up.
		assertEquals("[0930, 1000, 1045, 1300, 1600, 1900, 2200]", alarmTimes().toString());
	}

	/**
	 * At hhmm signs up (wake 06:00, sleep 22:00: 6 meals 07:00..22:00), adds a supplement at 09:30
	 * and a prescription at 10:45 as their screens do; the services started are not run.
	 */
	private void setUpDay(int hhmm) throws Exception {
		// The clock is set before anything reads the date, because the diaries below are stamped
		// with Utils.getCurrentDateInt().
		clockAt(false, hhmm);
		app = RuntimeEnvironment.getApplication();
		signUp("alice", "0600", "2200");
		storeSupplementAndPrescription("0930", "1045");
		NutritionRxReminderApplication.Instance.broadcastNotificationTimeChanged();
		settle();
		// The services started by sign-up and by the time-change broadcast are thrown away, so
		// each test counts and runs only what it triggers itself.
		shadowOf(app).clearStartedServices();
	}

	/** At 08:00 the set-up day with today's gym time, planned as sign-up and start-up do. */
	private void planDay(String gymTime) throws Exception {
		setUpDay(800);
		storeGym(gymTime);
		// Given today's date as an int, the same stamp the diaries were stored under.
		NutritionRxReminderApplication.Instance.updateNotifications(Utils.getCurrentDateInt());
		runStartedServices();
	}

	/** Fires every alarm set; returns the notifications posted, by text. */
	private Map<String, Notification> fireAll() throws Exception {
		// Sending each PendingIntent delivers what the alarm would, without moving the clock; the
		// settle that follows lets the queued work post its notifications.
		for (ScheduledAlarm a : alarms())
			a.operation.send();
		settle();
		Map<String, Notification> posted = new HashMap<String, Notification>();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications())
			posted.put(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)), n);
		return posted;
	}

	private Intent tap(Map<String, Notification> posted, String text) {
		// This is the intent the notification's PendingIntent would deliver on a tap. It throws
		// NullPointerException when no notification has that text.
		return shadowOf(posted.get(text).contentIntent).getSavedIntent();
	}

	/** The class of the fragment shown once the tasks and MenuFragment's delayed switch ran. */
	private Class<?> content(ActivityController<FragmentChangeActivity> screen) {
		// 200 ms are let pass on the scheduler so the delayed fragment switch has run before the
		// frame is read.
		settleFor(200);
		return screen.get().getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass();
	}

	/** Stores today's gym time as GymFragment does: the diary seeded, then today's row updated. */
	private void storeGym(String time) {
		GymDataSource gds = new GymDataSource(app);
		gds.open();
		// The diary is seeded only when none exists. Closing and reopening the source means the
		// diary read next includes the seeded rows.
		if (gds.getGymDiary().gymDiary == null)
			gds.insertTempData();
		gds.close();
		gds = new GymDataSource(app);
		gds.open();
		CurrentGymDiary gd = gds.getGymDiary();
		for (Gym g : gd.gymDiary.ListGymDiary)
			if (g.pkId == Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1)
				g.Timer = time;
		gds.updateGymDiary(gd.pkId, gd.gymDiary, 0);
		gds.close();
	}

	/** Stores today's supplement "Zinc" and prescription "Aspirin", every day at their times. */
	private void storeSupplementAndPrescription(String supplementTime, String prescriptionTime) {
		Supplement s = new Supplement();
		s.pkId = 1;
		// Names are stored Base64-encoded, while the notification texts checked in the tests show
		// the plain "Zinc" and "Aspirin".
		s.Name = Base64.encodeToString("Zinc".getBytes(), Base64.NO_WRAP);
		s.Listdays = everyDay(supplementTime);
		CurrentSupplementDiary csd = new CurrentSupplementDiary();
		csd.supplementDiary = new SupplementDiary();
		csd.supplementDiary.ListSupplementDiary = new ArrayList<Supplement>();
		csd.supplementDiary.ListSupplementDiary.add(s);
		// Stamped with the date from the test clock, so setUpDay must have set the clock before
		// this runs.
		csd.createdDate = Utils.getCurrentDateInt();
		SupplementDataSource sds = new SupplementDataSource(app);
		sds.open();
		sds.insertSupplementDiary(csd, 0);
		sds.close();

		Prescription p = new Prescription();
		p.pkId = 1;
		p.Name = Base64.encodeToString("Aspirin".getBytes(), Base64.NO_WRAP);
		p.Listdays = everyDay(prescriptionTime);
		CurrentPrescriptionDiary cpd = new CurrentPrescriptionDiary();
		cpd.prescriptionDiary = new PrescriptionDiary();
		cpd.prescriptionDiary.ListPrescriptionDiary = new ArrayList<Prescription>();
		cpd.prescriptionDiary.ListPrescriptionDiary.add(p);
		cpd.createdDate = Utils.getCurrentDateInt();
		PrescriptionDataSource pds = new PrescriptionDataSource(app);
		pds.open();
		pds.insertPrescriptionDiary(cpd, 0);
		pds.close();
	}

	private ArrayList<Day> everyDay(String time) {
		// The ArrayList copy holds the same references, so the Day objects changed below are the
		// ones getDays returned.
		ArrayList<Day> days = new ArrayList<Day>(Utils.getDays());
		for (Day d : days) {
			// fkId 1 points each day at the item the caller gave pkId 1.
			d.fkId = 1;
			d.setTimer(time);
		}
		return days;
	}

	/** Runs the services the app started (AlarmService handles its intent); returns their names. */
	private List<String> runStartedServices() {
		settle();
		List<String> names = new ArrayList<String>();
		Intent i;
		// The loop ends only when the queue is empty, so services started while another one runs
		// are picked up too.
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			String name = i.getComponent().getClassName();
			// Only the simple class name is kept, which is the form the boot test compares, for
			// example "AlarmService".
			names.add(name.substring(name.lastIndexOf('.') + 1));
			// AlarmService runs as an IntentService through handleIntent. Any other started intent
			// is treated as WakefullService and given one start command.
			if (name.equals(AlarmService.class.getName()))
				Robolectric.buildIntentService(AlarmService.class, i).create().handleIntent();
			else
				Robolectric.buildService(WakefullService.class, i).create().startCommand(0, 1);
			settle();
		}
		return names;
	}

	private List<ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	/** The trigger times (HHmm, local) of the alarms set, sorted. */
	private List<String> alarmTimes() {
		// SimpleDateFormat uses the default time zone, the one the tests set to move "now", so the
		// times read as local wall-clock times. Sorting makes the list independent of the order in
		// which the alarms were set.
		SimpleDateFormat hhmm = new SimpleDateFormat("HHmm");
		List<String> times = new ArrayList<String>();
		for (ScheduledAlarm a : alarms())
			times.add(hhmm.format(a.triggerAtTime));
		Collections.sort(times);
		return times;
	}
}

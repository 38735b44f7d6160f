package com.beldanex.MyNR;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsalor.dbhelper.DBHelper;
import com.pelsalor.models.NutritionUser;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import com.pelsalor.utils.UserType;
import com.pelsalor.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import webservice.NutritionWebService;

/**
 * Starts the web service replacement at the address App.BaseURL was pointed at (the mynr.baseurl
 * property set by the pom), and runs the app's AsyncTasks and main looper until nothing is left.
 * The app reads the JDK clock in the default time zone (and Utils' formats made in it), so a test
 * that depends on the time of day fixes "now" with clockAt; every test starts in the real zone.
 * Also the user's steps that several tests share: screens, menu rows, time pickers, shown texts.
 */
public abstract class AppTestSupport {

	protected NutritionWebService server;
	protected PausedExecutorService executor;

	@Before
	public void startWebService() throws Exception {
		// The app keeps its user in a static field, which outlives a test in the same sandbox.
		NutritionRxReminderApplication.user = null;
		// Crouton keeps its queue in a static too; a message left from an earlier test holds it.
		Crouton.cancelAllCroutons();
		// An earlier test's clockAt zone comes back into the next sandbox; null brings back the
		// machine's own zone (the user.timezone property).
		TimeZone.setDefault(null);
		// Also resets Utils' formats, which keep the zone they were set to.
		setZone(TimeZone.getDefault());
		executor = new PausedExecutorService();
		// AsyncTasks queue on this executor and run only when settle drains it.
		ShadowPausedAsyncTask.overrideExecutor(executor);
		server = new NutritionWebService();
		// The port comes from BaseURL, so the app and the server meet at the same address.
		server.start(URI.create(NutritionRxReminderApplication.BaseURL).getPort());
	}

	@After
	public void stopWebService() {
		server.stop();
		// Drops queued tasks so none runs after the server has stopped.
		executor.shutdownNow();
		ShadowPausedAsyncTask.reset();
	}

	/**
	 * Signs a Normal user up through the app's own Register path (App.insertUser, as
	 * RegistrationActivity's save does): the user is stored with the server's id and token, with
	 * the week's wake-up and sleep times (HHmm) and today's meals.
	 */
	protected NutritionUser signUp(String userName, String wakeupTime, String sleepTime) {
		NutritionUser user = new NutritionUser();
		// Fixed details. Only the user name, which also makes the email, varies between tests.
		user.setName("Alice");
		user.setUserName(userName);
		user.setPassword("secret1");
		user.setCellPhone("5551234");
		user.setPersonalEmail(userName + "@example.com");
		user.setWorkEmail("");
		user.setHeight_Ft("5");
		user.setHeight_In("6");
		user.setWeight("150");
		user.setGender(1);
		user.setUserType(UserType.Normal);
		user.setWakeupTime(wakeupTime);
		user.setSleepTime(sleepTime);
		assertEquals("1", NutritionRxReminderApplication.Instance.insertUser(user)[0]);
		// Runs the queued work that insertUser started before the user is returned.
		settle();
		return user;
	}

	/** Runs queued background work and main-looper messages until both are empty. */
	protected void settle() {
		// At most 100 rounds, so work that keeps queuing more cannot hang a test. It then returns
		// without failing.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// Both must be empty at once: tasks post to the looper, and looper messages start
			// tasks.
			if (executor.runAll() == 0 && shadowOf(Looper.getMainLooper()).isIdle())
				return;
		}
	}

	/** Settles, lets the main looper's clock run on by that many milliseconds, and settles again. */
	protected void settleFor(long millis) {
		settle();
		// Delayed messages due within that time run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		settle();
	}

	/** Builds the screen the caller started last, as the system does, and runs its start. */
	protected Activity startNext(Activity caller) throws Exception {
		Intent intent = shadowOf(caller).getNextStartedActivity();
		// The same intent is used to build the screen, so its extras reach the new activity.
		Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
		settle();
		return screen;
	}

	/** Hands a finished screen's result to the screen that started it. */
	protected void giveBack(Activity done, Activity caller) {
		// Only a finished screen has a result to hand back.
		assertTrue(done.isFinishing());
		shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		settle();
	}

	/** Taps the side menu's row with that title and returns the content fragment's view, of that screen. */
	protected View openFromMenu(FragmentChangeActivity main, String title, Class<? extends Fragment> screen) {
		ListView menu = main.menuFragment.lv;
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			// Rows are built fresh just to read their titles. Every row with a matching title is
			// clicked.
			View row = menu.getAdapter().getView(i, null, menu);
			if (title.equals(((TextView) row.findViewById(R.id.row_title)).getText().toString()))
				menu.performItemClick(row, i, i);
		}
		settle();
		Fragment content = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// With no matching row, this fails unless that screen is already shown.
		assertTrue(screen.isInstance(content));
		return content.getView();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Taps the view (a time field or its button) and sets the time in the picker it opens. */
	protected void pickTime(Activity activity, int id, int hour, int minute) {
		activity.findViewById(id).performClick();
		settle();
		pickTime(hour, minute);
	}

	/** Sets the time in the time picker shown last and confirms it. */
	protected void pickTime(int hour, int minute) {
		// The latest dialog must be a time picker, or the cast fails.
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	/** Whether a view in the activity's window shows exactly that text (a Crouton does). */
	protected static boolean shows(Activity activity, String text) {
		return texts(activity.getWindow().getDecorView()).contains(text);
	}

	/** The texts a view and the views in it show, in order; hidden views and empty texts left out. */
	protected static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collectTexts(view, texts);
		return texts;
	}

	private static void collectTexts(View view, List<String> texts) {
		// A hidden view hides its whole subtree, so its texts are skipped.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
	}

	/** The app's database (DBHelper's). */
	protected static SQLiteDatabase db() {
		// Each call builds a new helper on the test application.
		return new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
	}

	/**
	 * Sets the local clock (the default zone, and Utils' formats made in it) to hhmm of the current
	 * local day, or of the next one.
	 */
	protected static void clockAt(boolean nextDay, int hhmm) {
		// The clock itself never moves; only the zone changes so that local time reads hhmm.
		long day = 86400000L, now = System.currentTimeMillis();
		long offset = TimeZone.getDefault().getOffset(now);
		// Example: local 14:30 with offset 0 and hhmm 900 give shift = 32,400,000 − 52,200,000 =
		// −19,800,000 ms, a zone of UTC−5:30.
		long shift = (hhmm / 100 * 60 + hhmm % 100) * 60000L - Math.floorMod(now + offset, day);
		// The same-day offset is kept within ±12 hours. The next-day offset is not wrapped.
		offset = nextDay ? offset + shift + day : Math.floorMod(offset + shift + day / 2, day) - day / 2;
		setZone(new SimpleTimeZone((int) offset, "Test"));
	}

	private static void setZone(TimeZone zone) {
		TimeZone.setDefault(zone);
		try {
			// Only public static SimpleDateFormat fields of Utils are reached; f.get(null) reads
			// static fields.
			for (Field f : Utils.class.getFields())
				if (f.getType() == SimpleDateFormat.class)
					((SimpleDateFormat) f.get(null)).setTimeZone(zone);
		} catch (IllegalAccessException e) {
			// Public fields cannot be refused; if one is, it surfaces as a test failure.
			throw new AssertionError(e);
		}
	}
}

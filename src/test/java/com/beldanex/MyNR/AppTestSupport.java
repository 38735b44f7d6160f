package com.beldanex.MyNR;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.pelsalor.models.NutritionUser;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import com.pelsalor.utils.UserType;
import com.pelsalor.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import webservice.NutritionWebService;

/**
 * Starts the web service replacement at the address App.BaseURL was pointed at (the mynr.baseurl
 * property set by the pom), and runs the app's AsyncTasks and main looper until nothing is left.
 * The app reads the JDK clock in the default time zone (and Utils' formats made in it), so a test
 * that depends on the time of day fixes "now" with clockAt; the real zone comes back after it.
 */
public abstract class AppTestSupport {

	protected NutritionWebService server;
	protected PausedExecutorService executor;
	private final TimeZone realZone = TimeZone.getDefault();

	@Before
	public void startWebService() throws Exception {
		// The app keeps its user in a static field, which outlives a test in the same sandbox.
		NutritionRxReminderApplication.user = null;
		// Crouton keeps its queue in a static too; a message left from an earlier test holds it.
		Crouton.cancelAllCroutons();
		executor = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(executor);
		server = new NutritionWebService();
		server.start(URI.create(NutritionRxReminderApplication.BaseURL).getPort());
	}

	@After
	public void stopWebService() {
		server.stop();
		executor.shutdownNow();
		ShadowPausedAsyncTask.reset();
	}

	@After
	public void restoreZone() {
		setZone(realZone);
	}

	/**
	 * Signs a Normal user up through the app's own Register path (App.insertUser, as
	 * RegistrationActivity's save does): the user is stored with the server's id and token, with
	 * the week's wake-up and sleep times (HHmm) and today's meals.
	 */
	protected NutritionUser signUp(String userName, String wakeupTime, String sleepTime) {
		NutritionUser user = new NutritionUser();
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
		settle();
		return user;
	}

	/** Runs queued background work and main-looper messages until both are empty. */
	protected void settle() {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (executor.runAll() == 0 && shadowOf(Looper.getMainLooper()).isIdle())
				return;
		}
	}

	/**
	 * Sets the local clock (the default zone, and Utils' formats made in it) to hhmm of the current
	 * local day, or of the next one.
	 */
	protected static void clockAt(boolean nextDay, int hhmm) {
		long day = 86400000L, now = System.currentTimeMillis();
		long offset = TimeZone.getDefault().getOffset(now);
		long shift = (hhmm / 100 * 60 + hhmm % 100) * 60000L - Math.floorMod(now + offset, day);
		offset = nextDay ? offset + shift + day : Math.floorMod(offset + shift + day / 2, day) - day / 2;
		setZone(new SimpleTimeZone((int) offset, "Test"));
	}

	private static void setZone(TimeZone zone) {
		TimeZone.setDefault(zone);
		try {
			for (Field f : Utils.class.getFields())
				if (f.getType() == SimpleDateFormat.class)
					((SimpleDateFormat) f.get(null)).setTimeZone(zone);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}
}

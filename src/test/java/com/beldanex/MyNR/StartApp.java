package com.beldanex.MyNR;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: boots the launcher activity as a user's tap would, follows the screens it
 * opens, and prints the screen it reaches with the texts it shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTestSupport {

	@Test
	public void start() throws Exception {
		Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
		settle();
		Intent next;
		// Each screen is built from the intent the previous one started. The loop stops at the
		// first screen that starts none.
		while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
			// asSubclass throws ClassCastException if the started component is not an Activity.
			Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class);
			activity = Robolectric.buildActivity(screen, next).setup().get();
			settle();
		}
		System.out.println("Screen: " + activity.getClass().getSimpleName());
		for (String text : texts(activity.getWindow().getDecorView()))
			System.out.println("  " + text);
	}
}

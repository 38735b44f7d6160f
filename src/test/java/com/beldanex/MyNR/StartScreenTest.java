/*
 * Covers how a user with no account reaches ActivityStart and leaves it. The splash with nothing
 * stored goes to ActivityStart. Register opens RegistrationActivity with no extras and keeps
 * ActivityStart alive underneath. Facebook sign-in hands the prompt's name, type "2" and an id to
 * Registration_Facebook_Twitter. The INVALID_DEVICE extra shows the invalid-device notice both on
 * a fresh start and on an instance already running.
 */
package com.beldanex.MyNR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start: a user with no account on this device reaches ActivityStart and signs up from it. */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest extends AppTestSupport {

	@Test
	public void splashWithNoUserOpensStartScreen() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		settle();
		assertEquals(ActivityStart.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void registerOpensRegistrationAboveStartScreen() {
		Activity start = Robolectric.buildActivity(ActivityStart.class).setup().get();
		start.findViewById(R.id.btnRegister).performClick();
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(RegistrationActivity.class.getName(), next.getComponent().getClassName());
		// Extras may be absent or empty; either way the registration screen gets nothing from
		// ActivityStart.
		assertTrue(next.getExtras() == null || next.getExtras().isEmpty());
		// ActivityStart does not finish, so going back from registration returns to it.
		assertFalse(start.isFinishing());
	}

	@Test
	public void facebookSignInOpensSocialRegistrationWithTheName() {
		Activity start = Robolectric.buildActivity(ActivityStart.class).setup().get();
		start.findViewById(R.id.btnFacebook).performClick();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(prompt).getView()).setText("Jane Doe");
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();

		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(Registration_Facebook_Twitter.class.getName(), next.getComponent().getClassName());
		assertEquals("Jane Doe", next.getStringExtra("authName"));
		assertEquals("2", next.getStringExtra("authType"));
		// Only the presence of an auth id is checked, since its value is not fixed by this flow.
		assertFalse(next.getStringExtra("authId").isEmpty());
	}

	@Test
	public void invalidDeviceShowsNotice() {
		Intent invalid = new Intent(NutritionRxReminderApplication.Instance, ActivityStart.class)
				.putExtra(NutritionRxReminderApplication.INVALID_DEVICE, true);
		Activity started = Robolectric.buildActivity(ActivityStart.class, invalid).setup().get();
		// With the extra set to true, the notice is visible from onCreate.
		assertEquals(View.VISIBLE, started.findViewById(R.id.txtInvalidDevice).getVisibility());

		// An ActivityStart already on the stack gets it through onNewIntent (CLEAR_TOP|SINGLE_TOP).
		ActivityController<ActivityStart> onTop = Robolectric.buildActivity(ActivityStart.class).setup();
		// Without the extra the notice starts GONE, so the visibility checked after newIntent can
		// only come from the new intent.
		assertEquals(View.GONE, onTop.get().findViewById(R.id.txtInvalidDevice).getVisibility());
		// Delivers the intent to the existing instance through onNewIntent instead of creating
		// another activity.
		onTop.newIntent(invalid);
		assertEquals(View.VISIBLE, onTop.get().findViewById(R.id.txtInvalidDevice).getVisibility());
	}
}

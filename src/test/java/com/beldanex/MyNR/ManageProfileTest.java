/*
 * Opens Manage Profile for a user signed up with wake 07:00 and sleep 22:00, edits the form, and
 * checks three copies of the profile. They are the fields the test server received, the local user
 * row from UserDataSource, and the in-memory NutritionRxReminderApplication.user. openProfile
 * signs up, opens the main screen and points form at ManageProfile1's view, and field reads inputs
 * from it. The last test recreates the activity between the click and settle.
 */
package com.beldanex.MyNR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import android.view.View;
import android.widget.EditText;

import com.pelsalor.dbhelper.UserDataSource;
import com.pelsalor.models.NutritionUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Menu "Manage Profile" of a Normal user: the form, its update and its rules. */
@RunWith(RobolectricTestRunner.class)
public class ManageProfileTest extends AppTestSupport {

	ActivityController<FragmentChangeActivity> screen;
	FragmentChangeActivity main;
	View form;
	int userId;

	@Test
	public void updateSendsStoresAndRefreshesTheUser() {
		openProfile();
		// These values come from the profile signUp stores for alice.
		assertEquals("Alice", field(R.id.txtFirstName).getText().toString());
		assertEquals("5551234", field(R.id.txtCellPhone).getText().toString());
		assertEquals("alice@example.com", field(R.id.txtPersonalEmail).getText().toString());
		assertEquals("5", field(R.id.txtHeight_Ft).getText().toString());
		assertEquals("6", field(R.id.txtHeight_In).getText().toString());
		assertEquals("150", field(R.id.txtWeight).getText().toString());

		field(R.id.txtFirstName).setText("Alicia");
		field(R.id.txtCellPhone).setText("5559876");
		field(R.id.txtWeight).setText("140");
		form.findViewById(R.id.buttonUpdate).performClick();
		settle();

		Map<String, String> sent = server.info(userId);
		assertEquals("Alicia", sent.get("FName"));
		assertEquals("5559876", sent.get("PhoneNumber"));
		// Weight is sent as a float's text, so 140 becomes "140.0"; height joins feet and inches
		// with a dash, so 5 and 6 give "5-6".
		assertEquals("140.0", sent.get("Weight"));
		assertEquals("5-6", sent.get("Height"));
		UserDataSource uds = new UserDataSource(main);
		uds.open();
		NutritionUser stored = uds.getUser();
		uds.close();
		assertEquals("Alicia", stored.getName());
		assertEquals("5559876", stored.getCellPhone());
		assertEquals(140f, stored.getWeight(), 0f);
		NutritionUser user = NutritionRxReminderApplication.user;
		assertEquals("Alicia", user.getName());
		assertEquals(140f, user.getWeight(), 0f);
		// The refreshed in-memory user keeps the access token the server holds for this user.
		assertEquals(server.token(userId), user.getAccessToken());
		assertTrue(shows(main, "Profile updated"));

		// Reopening the form from the menu must show the new name, so the form is filled from the
		// updated user.
		form = openFromMenu(main, "Manage Profile", ManageProfile1.class);
		assertEquals("Alicia", field(R.id.txtFirstName).getText().toString());
	}

	@Test
	public void emptyFirstNameOrBadEmailSendsNothing() {
		openProfile();
		Map<String, String> before = server.info(userId);
		field(R.id.txtFirstName).setText("");
		form.findViewById(R.id.buttonUpdate).performClick();
		settle();
		// An empty first name is rejected with an error on its own field.
		assertEquals("Please enter first name", field(R.id.txtFirstName).getError().toString());

		field(R.id.txtFirstName).setText("Alicia");
		field(R.id.txtPersonalEmail).setText("alice@");
		form.findViewById(R.id.buttonUpdate).performClick();
		settle();
		// "alice@" has no domain and is rejected; after both attempts the server info and the
		// in-memory user must be unchanged.
		assertEquals("Invalid email format", field(R.id.txtPersonalEmail).getError().toString());
		assertEquals(before, server.info(userId));
		assertEquals("Alice", NutritionRxReminderApplication.user.getName());
	}

	@Test
	public void rotatingWhileTheUpdateRunsKeepsTheApp() {
		openProfile();
		field(R.id.txtFirstName).setText("Alicia");
		form.findViewById(R.id.buttonUpdate).performClick();
		// recreate runs before settle, so the update's result arrives after the first activity is
		// gone; the new name must still reach the in-memory user.
		screen.recreate();
		settle();
		assertEquals("Alicia", NutritionRxReminderApplication.user.getName());
	}

	private void openProfile() {
		signUp("alice", "0700", "2200");
		userId = server.userId("alice");
		screen = Robolectric.buildActivity(FragmentChangeActivity.class).setup();
		main = screen.get();
		// Waits past the menu's delayed content switch before the menu is used.
		settleFor(100);
		form = openFromMenu(main, "Manage Profile", ManageProfile1.class);
	}

	private EditText field(int id) {
		return (EditText) form.findViewById(id);
	}
}

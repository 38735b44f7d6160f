package com.beldanex.MyNR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Map;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsalor.dbhelper.UserDataSource;
import com.pelsalor.models.NutritionUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/** Menu "Manage Profile" of a Normal user: the form, its update and its rules. */
@RunWith(RobolectricTestRunner.class)
public class ManageProfileTest extends AppTestSupport {

	FragmentChangeActivity main;
	View form;
	int userId;

	@Test
	public void updateSendsStoresAndRefreshesTheUser() {
		openProfile();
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
		assertEquals(server.token(userId), user.getAccessToken());
		assertTrue(shows(main.getWindow().getDecorView(), "Profile updated"));

		form = openFromMenu("Manage Profile");
		assertEquals("Alicia", field(R.id.txtFirstName).getText().toString());
	}

	@Test
	public void emptyFirstNameOrBadEmailSendsNothing() {
		openProfile();
		Map<String, String> before = server.info(userId);
		field(R.id.txtFirstName).setText("");
		form.findViewById(R.id.buttonUpdate).performClick();
		settle();
		assertEquals("Please enter first name", field(R.id.txtFirstName).getError().toString());

		field(R.id.txtFirstName).setText("Alicia");
		field(R.id.txtPersonalEmail).setText("alice@");
		form.findViewById(R.id.buttonUpdate).performClick();
		settle();
		assertEquals("Invalid email format", field(R.id.txtPersonalEmail).getError().toString());
		assertEquals(before, server.info(userId));
		assertEquals("Alice", NutritionRxReminderApplication.user.getName());
	}

	private void openProfile() {
		signUp("alice", "0700", "2200");
		userId = server.userId("alice");
		main = Robolectric.buildActivity(FragmentChangeActivity.class).setup().get();
		settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		settle();
		form = openFromMenu("Manage Profile");
	}

	/** Taps the menu row with that title and returns the content fragment's view. */
	private View openFromMenu(String title) {
		ListView menu = main.menuFragment.lv;
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			View row = menu.getAdapter().getView(i, null, menu);
			if (title.equals(((TextView) row.findViewById(R.id.row_title)).getText().toString()))
				menu.performItemClick(row, i, i);
		}
		settle();
		Fragment content = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(content instanceof ManageProfile1);
		return content.getView();
	}

	private EditText field(int id) {
		return (EditText) form.findViewById(id);
	}

	private static boolean shows(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return true;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				if (shows(((android.view.ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}
}

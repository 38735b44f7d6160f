/*
 * Drives a normal sign-up through the real screens under Robolectric, then checks what reached the
 * server, the local database and the next screen. openRegistration starts at ActivityStart,
 * presses Register, builds RegistrationActivity from the intent that was started, and fills page
 * one. fillPageTwo presses Next and fills page two, so the test's own Next press after it is the
 * one that submits. The second test shows two cases that keep the user on the registration screen:
 * an empty field keeps the pager on page one, and a user name the server already holds keeps the
 * activity open with an error. The last test covers the older registration screen's first-name
 * check.
 */
package com.beldanex.MyNR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.Map;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.pelsalor.dbhelper.SleepWakupDataSource;
import com.pelsalor.models.SleepWakeup;
import com.pelsalor.models.SleepWakeupDiary;
import com.pelsalor.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sign-up of a normal user: ActivityStart -> Register -> page 1 -> Next -> page 2 -> Save. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest extends AppTestSupport {

	@Test
	public void signUpStoresTheUserAndOpensTheMainScreen() {
		RegistrationActivity reg = openRegistration("alice");
		// fillPageTwo has already pressed Next once to reach page two, so the click below is the
		// second Next and submits the form.
		fillPageTwo(reg);
		reg.findViewById(R.id.btnRegistrationNext).performClick();
		settle();

		int id = server.userId("alice");
		// Height reaches the server as feet-dash-inches; with txtHeight_In never typed, "5" feet
		// becomes "5-0", so an empty inch field counts as 0.
		assertEquals("5-0", server.info(id).get("Height")); // inches left empty
		SQLiteDatabase db = db();
		// The local user row must carry the id and access token the server issued for "alice",
		// tying the device record to the server account.
		assertEquals(id, DatabaseUtils.longForQuery(db, "SELECT pkUserId FROM TblUser", null));
		assertEquals(server.token(id), DatabaseUtils.stringForQuery(db, "SELECT AccessToken FROM TblUser", null));
		// Sign-up leaves exactly one TblFood row dated today, keyed by the same integer date that
		// Utils.getCurrentDateInt gives.
		assertEquals(1, DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM TblFood WHERE CreatedDate = ?",
				new String[] { String.valueOf(Utils.getCurrentDateInt()) }));
		db.close();
		// The sleep and wake diary is read back through its data source rather than by SQL; the
		// connection is opened before the read and closed after it.
		SleepWakupDataSource swds = new SleepWakupDataSource(RuntimeEnvironment.getApplication());
		swds.open();
		SleepWakeupDiary week = swds.getSleepWakupDiary();
		swds.close();
		// One entry per weekday, seven in all, and each carries the single 10:05 and 22:05 picked
		// on page two.
		assertEquals(7, week.ListSleepWakeupDiary.size());
		for (SleepWakeup day : week.ListSleepWakeupDiary) {
			assertEquals("1005", day.WakeupTime); // read back as HHmm
			assertEquals("2205", day.SleepTime);
		}
		// A finished sign-up moves on by starting FragmentChangeActivity.
		assertEquals(FragmentChangeActivity.class.getName(),
				shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void emptyFieldOrTakenUserNameStaysOnThePage() {
		// Registers "bob" on the server before the screen opens, so the same user name is already
		// taken when the form is sent.
		Map<String, String> other = new HashMap<String, String>();
		other.put("UserName", "bob");
		other.put("AuthType", "1");
		server.answer("NutritionSerices", "Register", other);

		RegistrationActivity reg = openRegistration("bob");
		EditText phone = (EditText) reg.findViewById(R.id.txtCellPhone);
		// Clearing the phone field makes the Next press below fail validation on page one.
		phone.setText("");
		reg.findViewById(R.id.btnRegistrationNext).performClick();
		assertEquals("Please enter cell phone", String.valueOf(phone.getError()));
		// Pager item 0 is page one: the failed check keeps the user there and puts the message on
		// the field itself.
		assertEquals(0, ((ViewPager) reg.findViewById(R.id.pager_registration)).getCurrentItem());

		phone.setText("5551234");
		// With the phone filled again, the form passes local validation and goes to the server,
		// which refuses the duplicate name.
		fillPageTwo(reg);
		reg.findViewById(R.id.btnRegistrationNext).performClick();
		settle();
		// Item 1 is page two, where the submit happened; the refusal leaves the pager there and
		// shows "Error Occurred".
		assertEquals(1, ((ViewPager) reg.findViewById(R.id.pager_registration)).getCurrentItem());
		assertTrue(shows(reg, "Error Occurred"));
		assertNull(shadowOf(reg).getNextStartedActivity());
		assertFalse(reg.isFinishing());
		// Bob's id is still 1, the one from the earlier registration, so the refused attempt
		// created no second account.
		assertEquals(1, server.userId("bob"));
	}

	@Test
	public void oldRegistrationOpensAndMarksAnEmptyFirstName() {
		// The older screen puts its save button in the action bar's custom view, not in the
		// layout.
		RegistrationActivity_old reg = Robolectric.buildActivity(RegistrationActivity_old.class).setup().get();
		reg.getSupportActionBar().getCustomView().findViewById(R.id.imageBtnAction).performClick();
		assertEquals("Please enter first name",
				String.valueOf(((EditText) reg.findViewById(R.id.txtFirstName)).getError()));
	}

	/** ActivityStart -> Register, page one filled in. */
	private RegistrationActivity openRegistration(String userName) {
		// Starting from ActivityStart gives RegistrationActivity exactly the intent that Register
		// builds, extras included.
		ActivityStart start = Robolectric.buildActivity(ActivityStart.class).setup().get();
		start.findViewById(R.id.btnRegister).performClick();
		RegistrationActivity reg = Robolectric
				.buildActivity(RegistrationActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
		// Idling the main looper runs work the new activity posted before the fields are typed
		// into.
		shadowOf(Looper.getMainLooper()).idle();
		type(reg, R.id.txtFirstName, "Alice");
		type(reg, R.id.txtCellPhone, "5551234");
		// Deriving the email from the user name keeps each test user's email distinct.
		type(reg, R.id.txtPersonalEmail, userName + "@example.com");
		type(reg, R.id.txtUserName, userName);
		type(reg, R.id.txtPwd, "secret1");
		type(reg, R.id.txtConfirmPwd, "secret1");
		return reg;
	}

	/** Next, then page two: inches left empty, wake-up 10:05, sleep 22:05, terms ticked. */
	private void fillPageTwo(RegistrationActivity reg) {
		// The first Next moves the pager to page two; idling lets that change finish before the
		// page-two fields are filled.
		reg.findViewById(R.id.btnRegistrationNext).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// txtHeight_In is left untouched on purpose; signUpStoresTheUserAndOpensTheMainScreen
		// relies on it to get "5-0".
		type(reg, R.id.txtHeight_Ft, "5");
		type(reg, R.id.txtWeight, "150");
		reg.findViewById(R.id.rbMale).performClick();
		pickTime(reg, R.id.txtWakeupTime, 10, 5);
		pickTime(reg, R.id.txtSleepTime, 22, 5);
		reg.findViewById(R.id.chkTermsAndConditions).performClick();
	}
}

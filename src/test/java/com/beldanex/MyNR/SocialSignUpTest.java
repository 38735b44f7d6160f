/*
 * Runs a Facebook sign-up. It presses the Facebook button on ActivityStart, types a name into the
 * prompt and confirms it, then builds Registration_Facebook_Twitter from the intent ActivityStart
 * started. After the body measures and times are filled in, a single Next saves. The checks cover
 * the local user row, which must match the server account reached through its token and have
 * UserType 2, the stored sleep and wake diary, the name the server kept and the next screen.
 */
package com.beldanex.MyNR;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Sign-up through Facebook: ActivityStart -> sign-in prompt -> Registration_Facebook_Twitter -> Save. */
@RunWith(RobolectricTestRunner.class)
public class SocialSignUpTest extends AppTestSupport {

	@Test
	public void facebookSignUpStoresTheAccountAndOpensTheMainScreen() {
		ActivityStart start = Robolectric.buildActivity(ActivityStart.class).setup().get();
		start.findViewById(R.id.btnFacebook).performClick();
		// The newest alert dialog is the sign-in prompt; its custom view is the EditText the name
		// goes into.
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(prompt).getView()).setText("Carol");
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Registration_Facebook_Twitter reg = Robolectric.buildActivity(Registration_Facebook_Twitter.class,
				shadowOf(start).getNextStartedActivity()).setup().get();
		// The name typed into the prompt travels in the intent and is shown as the welcome line.
		assertEquals("Welcome : Carol", ((TextView) reg.findViewById(R.id.txt_authUser)).getText().toString());
		type(reg, R.id.txtHeight_Ft, "5");
		type(reg, R.id.txtHeight_In, "4");
		type(reg, R.id.txtWeight, "130");
		pickTime(reg, R.id.txtWakeupTime, 10, 5);
		pickTime(reg, R.id.txtSleepTime, 22, 5);
		reg.findViewById(R.id.chkTermsAndConditions).performClick();
		// This screen has no second page, so Next here saves straight away.
		reg.findViewById(R.id.btnRegistrationNext).performClick();
		settle();

		SQLiteDatabase db = db();
		// The token is read first because the server can map a token back to its user id, which
		// must equal the local pkUserId.
		String token = DatabaseUtils.stringForQuery(db, "SELECT AccessToken FROM TblUser", null);
		assertEquals(server.userIdByToken(token),
				DatabaseUtils.longForQuery(db, "SELECT pkUserId FROM TblUser", null));
		// 2 is the user type stored for a Facebook account.
		assertEquals(2, DatabaseUtils.longForQuery(db, "SELECT UserType FROM TblUser", null));
		// The diary is stored as text, so the LIKE matches the attribute pair holding both times
		// in HHmm form.
		assertEquals(1, DatabaseUtils.longForQuery(db,
				"SELECT COUNT(*) FROM TblSleepWakup WHERE SleepWakupData LIKE '%WakeupTime=\"1005\" SleepTime=\"2205\"%'", null));
		db.close();
		assertEquals("Carol", server.info(server.userIdByToken(token)).get("AuthName"));
		assertEquals(FragmentChangeActivity.class.getName(),
				shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
	}
}

/*
 * Drives the Change Password form of a Normal user and checks both copies of the password: the one
 * on the test server and the one in the local user row read through UserDataSource. The setup
 * reaches the form through the menu, and submit fills the three fields and presses Update. The
 * last test recreates the activity between the click and settle, so the change must still land.
 */
package com.beldanex.MyNR;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.pelsalor.dbhelper.UserDataSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest extends AppTestSupport {

	private int userId;
	private View form;
	private ActivityController<FragmentChangeActivity> screen;

	/** A Normal user opens Change Password (row 5) from the main screen's menu. */
	@Before
	public void openChangePassword() {
		signUp("alice", "0700", "2300");
		userId = server.userId("alice");
		screen = Robolectric.buildActivity(FragmentChangeActivity.class).setup();
		FragmentChangeActivity activity = screen.get();
		// Waits past the menu's delayed content switch before the menu list is looked up and
		// clicked.
		settleFor(100);
		ListView menu = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView()
				.findViewById(R.id.list);
		menu.performItemClick(menu.getAdapter().getView(5, null, menu), 5, 5);
		settle();
		// form is the content fragment's root view; field and submit find the inputs inside it, so
		// it must be set before any test runs.
		form = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
	}

	@Test
	public void changesThePasswordOnTheServerAndInTblUser() {
		// "secret1" is the password signUp gave alice, as the unchanged-password assertions in the
		// next test show.
		submit("secret1", "newpass1", "newpass1");
		assertEquals("newpass1", server.password(userId));
		assertEquals("newpass1", storedPassword());
		// A successful change also empties the current-password field.
		assertEquals("", field(R.id.txtCurrentPwd).getText().toString());
	}

	@Test
	public void wrongCurrentPasswordOrUnmatchedConfirmationChangesNothing() {
		// Both failures are checked before anything changes: afterwards the server and the local
		// row must still hold "secret1".
		submit("wrong11", "newpass1", "newpass1");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.wrong_current_password),
				field(R.id.txtCurrentPwd).getError().toString());

		submit("secret1", "newpass1", "newpass2");
		assertEquals("Confirm password not matched", field(R.id.txtConfirmPwd).getError().toString());
		assertEquals("secret1", server.password(userId));
		assertEquals("secret1", storedPassword());
	}

	@Test
	public void rotatingWhileTheChangeRunsKeepsTheApp() {
		field(R.id.txtCurrentPwd).setText("secret1");
		field(R.id.txtPwd).setText("newpass1");
		field(R.id.txtConfirmPwd).setText("newpass1");
		form.findViewById(R.id.buttonUpdate).performClick();
		// The activity is recreated before settle, so the work the click started finishes after
		// the first screen is gone; the app must keep running and the new password must still be
		// stored.
		screen.recreate();
		settle();
		assertEquals("newpass1", storedPassword());
	}

	private void submit(String current, String password, String confirmation) {
		field(R.id.txtCurrentPwd).setText(current);
		field(R.id.txtPwd).setText(password);
		field(R.id.txtConfirmPwd).setText(confirmation);
		form.findViewById(R.id.buttonUpdate).performClick();
		settle();
	}

	private EditText field(int id) {
		return (EditText) form.findViewById(id);
	}

	/**
	 * Opens its own UserDataSource and closes it in finally, even when getUser throws.
	 */
	private String storedPassword() {
		UserDataSource uds = new UserDataSource(RuntimeEnvironment.getApplication());
		uds.open();
		try {
			return uds.getUser().getPassword();
		} finally {
			uds.close();
		}
	}
}

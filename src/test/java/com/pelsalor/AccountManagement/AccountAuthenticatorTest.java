/*
 * Drives the add-account flow end to end under Robolectric. The authenticator's addAccount result
 * supplies the intent that starts AccountActivity. The save helper fills the activity's three
 * fields and clicks Save. The assertions then read back what AccountManager holds for
 * Constants.ACCOUNT_TYPE, which Robolectric empties for each test, so the counts 1 and 0 are
 * absolute.
 */
package com.pelsalor.AccountManagement;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.beldanex.MyNR.AccountActivity;
import com.beldanex.MyNR.R;
import com.pelsalor.sync.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountAuthenticatorTest {

	private AccountActivity openAddAccount() throws Exception {
		// Only the account type is passed; the response, token type, required features and options
		// are all null. The returned Bundle's KEY_INTENT entry is the screen the system would
		// start.
		Intent intent = new AccountAuthenticator(RuntimeEnvironment.getApplication())
				.addAccount(null, Constants.ACCOUNT_TYPE, null, null, null)
				.getParcelable(AccountManager.KEY_INTENT);
		// setup() takes the activity through create, start and resume, so the views the save
		// helper looks up exist.
		return Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
	}

	private void save(Activity activity, String user, String password, String key) {
		((TextView) activity.findViewById(R.id.uc_txt_username)).setText(user);
		((TextView) activity.findViewById(R.id.uc_txt_password)).setText(password);
		((TextView) activity.findViewById(R.id.uc_txt_api_key)).setText(key);
		ArrayList<View> buttons = new ArrayList<View>();
		// The Save button is found by its shown text rather than an id. get(0) throws
		// IndexOutOfBoundsException when no view carries that text.
		activity.getWindow().getDecorView().findViewsWithText(buttons, "Save", View.FIND_VIEWS_WITH_TEXT);
		buttons.get(0).performClick();
	}

	private Account[] accounts() {
		return AccountManager.get(RuntimeEnvironment.getApplication()).getAccountsByType(Constants.ACCOUNT_TYPE);
	}

	@Test
	public void addAccountSavesAnAccountThatAccountManagerLists() throws Exception {
		AccountActivity activity = openAddAccount();
		save(activity, "alice", "secret", "key123");

		// A finishing activity is the sign that the save was accepted; the short-key test reads
		// the same signal the other way round.
		assertTrue(activity.isFinishing());
		assertEquals(1, accounts().length);
		assertEquals("alice", accounts()[0].name);
		// The API key is kept as the account's auth token of AUTHTOKEN_TYPE and is also handed
		// back in the result intent.
		assertEquals("key123", AccountManager.get(activity).peekAuthToken(accounts()[0], Constants.AUTHTOKEN_TYPE));
		assertEquals("key123", shadowOf(activity).getResultIntent()
				.getStringExtra(AccountManager.KEY_AUTHTOKEN));
	}

	@Test
	public void savingAnExistingNameStoresTheNewPassword() throws Exception {
		save(openAddAccount(), "alice", "secret", "key123");
		// A second save under the same name must replace the password instead of adding an
		// account, so the count stays at 1.
		save(openAddAccount(), "alice", "newpass", "key456");

		assertEquals(1, accounts().length);
		assertEquals("newpass", AccountManager.get(RuntimeEnvironment.getApplication()).getPassword(accounts()[0]));
	}

	@Test
	public void aFieldUnderThreeCharactersIsRefused() throws Exception {
		AccountActivity activity = openAddAccount();
		// Only the key is short here ("k1", two characters against the three-character minimum). A
		// refusal therefore leaves the activity open and stores nothing.
		save(activity, "alice", "secret", "k1");

		assertFalse(activity.isFinishing());
		assertEquals(0, accounts().length);
	}
}

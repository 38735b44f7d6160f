/*
 * Exercises FragmentChangeActivity, the main screen. It checks which content fragment and title
 * appear at start, from the sliding menu and from notification intents. It also checks how many
 * menu rows Normal and Facebook users get, and what Log out and a rejected device token do. open
 * builds the activity and waits past the menu's delayed switch. menu, rowText and tap work on the
 * menu fragment's list, while content and title read the current fragment and the custom action
 * bar's title.
 */
package com.beldanex.MyNR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.LocalDate;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;
import com.pelsalor.dbhelper.UserDataSource;
import com.pelsalor.models.NutritionUser;
import com.pelsalor.utils.TwitterSession;
import com.pelsalor.utils.UserType;
import com.pelsalor.widget.ZoomableImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import webservice.NutritionWebService;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestSupport {

	private FragmentChangeActivity activity;

	@Test
	public void mainScreenShowsMealDiaryAndTheMenu() {
		signUp("alice", "0700", "2300");
		open();
		assertEquals("Meal Reminder", title());
		assertTrue(content() instanceof MealDiaryActivity);
		// Opening the main screen records today as an activity date for the user on the test
		// server.
		assertTrue(server.activityDates(server.userId("alice")).contains(LocalDate.now()));

		ListView menu = menu();
		// A Normal user's menu has ten rows; the Facebook user in the log-out test gets eight.
		assertEquals(10, menu.getAdapter().getCount());
		assertEquals("Manage Profile", rowText(4));
		assertEquals("Change Password", rowText(5));
		View indicator = activity.getSupportActionBar().getCustomView().findViewById(R.id.imageBtnIndicator);
		indicator.performClick();
		// The indicator toggles the sliding menu: the first click shows it and the second hides
		// it.
		assertTrue(activity.getSlidingMenu().isMenuShowing());
		indicator.performClick();
		assertFalse(activity.getSlidingMenu().isMenuShowing());
	}

	@Test
	public void nutritionGuideShowsTheZoomableImage() {
		signUp("alice", "0700", "2300");
		open();
		// The menu is opened first so the later check shows that picking a row closes it.
		activity.toggle();
		tap(6);
		assertEquals("Nutrition Guide", title());
		assertFalse(activity.getSlidingMenu().isMenuShowing());
		ZoomableImageView image = (ZoomableImageView) content().getView().findViewById(R.id.img_timing_is_everything);
		assertNotNull(image.getDrawable());
	}

	@Test
	public void aboutUsOpensWithItsRowTitle() {
		signUp("alice", "0700", "2300");
		open();
		tap(8);
		assertTrue(content() instanceof AboutUsFragment);
		assertEquals("About us", title());
	}

	@Test
	public void waterReminderFromANotificationKeepsItsTitle() {
		signUp("alice", "0700", "2300");
		Intent tap = new Intent(RuntimeEnvironment.getApplication(), FragmentChangeActivity.class)
				.putExtra("com.pelsalor.NUTRITION_ID", 1).putExtra("com.pelsalor.NUTRITION_TYPE", 3);
		open(tap);
		assertTrue(content() instanceof WaterFragment);
		assertEquals("Water Reminder", title());
	}

	@Test
	public void aTapWithoutIdOrTypeSurvivesARotation() {
		signUp("alice", "0700", "2300");
		Intent tap = new Intent(RuntimeEnvironment.getApplication(), FragmentChangeActivity.class)
				.putExtra("com.pelsalor.NUTRITION_TASK", "Breakfast");
		ActivityController<FragmentChangeActivity> screen = Robolectric.buildActivity(FragmentChangeActivity.class, tap);
		// Only a task extra is given, and the activity is recreated right after setup; the menu
		// must still be built with all ten rows.
		screen.setup().recreate();
		settleFor(100);
		activity = screen.get();
		assertEquals(10, menu().getAdapter().getCount());
	}

	@Test
	public void logOutDeletesDataClosesSessionsAndOpensStart() {
		signUpFacebook();
		open();
		// After openActiveSession, the latest dialog takes a user name. "bob" is entered and the
		// positive button (-1) pressed, leaving an open session that Log out must close.
		Session.openActiveSession(activity, session -> { });
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("bob");
		ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
		settle();
		// A Twitter token is stored as well, so the test can check that Log out clears it.
		new TwitterSession(activity).storeAccessToken("t", "1", "bob");
		assertFalse(Session.getActiveSession().isClosed());
		assertEquals(8, menu().getAdapter().getCount());
		assertEquals("Log out", rowText(7));

		tap(7);
		UserDataSource uds = new UserDataSource(RuntimeEnvironment.getApplication());
		uds.open();
		assertNull(uds.getUser());
		uds.close();
		assertTrue(Session.getActiveSession().isClosed());
		assertNull(new TwitterSession(activity).getAccessToken());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityStart.class.getName(), next.getComponent().getClassName());
		// The start screen must open as a new task that clears the activities above it, and the
		// main screen must finish.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void invalidDeviceOpensStartWithItsNotice() throws Exception {
		signUp("alice", "0700", "2300");
		open();
		tap(5);
		// The service no longer knows this device's token.
		int port = server.port();
		server.stop();
		server = new NutritionWebService();
		server.start(port);
		// This is the Change Password form opened by tap(5) before the restart.
		View form = content().getView();
		((EditText) form.findViewById(R.id.txtCurrentPwd)).setText("secret1");
		((EditText) form.findViewById(R.id.txtPwd)).setText("newpass1");
		((EditText) form.findViewById(R.id.txtConfirmPwd)).setText("newpass1");
		// Submitting sends a request that the restarted service rejects; the screen must then open
		// the start screen flagged with INVALID_DEVICE and finish.
		form.findViewById(R.id.buttonUpdate).performClick();
		settle();

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertTrue(next.getBooleanExtra(NutritionRxReminderApplication.INVALID_DEVICE, false));
		assertTrue(activity.isFinishing());
		ActivityStart start = Robolectric.buildActivity(ActivityStart.class, next).setup().get();
		assertEquals(View.VISIBLE, start.findViewById(R.id.txtInvalidDevice).getVisibility());
	}

	/** Stores a Facebook user as Registration_Facebook_Twitter does. */
	private void signUpFacebook() {
		// The empty strings fill the profile fields a Facebook sign-up does not collect; the first
		// element of insertUser's result must be "1".
		NutritionUser user = new NutritionUser();
		user.setAuthId("77");
		user.setAuthName("bob");
		user.setUserType(UserType.Facebook);
		user.setName("");
		user.setUserName("");
		user.setPassword("");
		user.setCellPhone("");
		user.setPersonalEmail("");
		user.setWorkEmail("");
		user.setHeight_Ft("5");
		user.setHeight_In("9");
		user.setWeight("170");
		user.setGender(1);
		user.setWakeupTime("0700");
		user.setSleepTime("2300");
		assertEquals("1", NutritionRxReminderApplication.Instance.insertUser(user)[0]);
		settle();
	}

	/** Opens the main screen without extras and waits for MenuFragment's delayed switch. */
	private void open() {
		open(null);
	}

	private void open(Intent intent) {
		activity = Robolectric.buildActivity(FragmentChangeActivity.class, intent).setup().get();
		settleFor(100);
	}

	private ListView menu() {
		return (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView()
				.findViewById(R.id.list);
	}

	private String rowText(int position) {
		ListView menu = menu();
		// The adapter builds a fresh row view for the position, so rows not yet laid out can still
		// be read.
		View row = menu.getAdapter().getView(position, null, menu);
		return ((TextView) row.findViewById(R.id.row_title)).getText().toString();
	}

	private void tap(int position) {
		ListView menu = menu();
		// The position is passed as both the position and the id of the click.
		menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
		settle();
	}

	private Fragment content() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private String title() {
		return ((TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.textViewTitle))
				.getText().toString();
	}
}

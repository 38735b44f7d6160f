/*
 * Builds the app's side navigation menu as a list of icon-and-title rows and turns taps into
 * content swaps on the hosting FragmentChangeActivity. onActivityCreated fills one MenuAdapter
 * whose row order depends on the user type, then wires one of two click handlers whose switch
 * positions must match that order. Both handlers and setSelection record the tapped position in
 * selectedItem, which switchFragment later reads back to pick the title passed with the new
 * fragment. The last row starts logoutTask, which clears local data and social sessions and
 * restarts at ActivityStart.
 */
package com.beldanex.MyNR;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.facebook.Session;
import com.pelsalor.dbhelper.HashTableDataSource;
import com.pelsalor.utils.Logger;
import com.pelsalor.utils.TwitterSession;
import com.pelsalor.utils.UserType;

public class MenuFragment extends SherlockFragment {

	MenuAdapter adapter;
	ListView lv;
	ProgressDialog prg;
	String TAG = MenuFragment.class.getSimpleName();
	/**
	 * Index into adapter of the current row; switchFragment looks up the title with it, so it must
	 * be set before any switch runs.
	 */
	int selectedItem=0;

	/**
	 * Created with the fragment, so setSelection's delayed runnables run on the looper of the
	 * thread that constructed it.
	 */
	final Handler handler = new Handler();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only finds the list here; it is filled in onActivityCreated, which runs after this
		// method, so lv is already set by then.
		View v = inflater.inflate(R.layout.list, null);

		lv = (ListView) v.findViewById(R.id.list);
		return v;
	}

	/**
	 * Records the position at once but performs the switch 100 ms later; the title used is the row
	 * at selectecdPosition when the runnable fires.
	 */
	public void setSelection(final Fragment newContent, int selectecdPosition) {
		selectedItem=selectecdPosition;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				switchFragment(newContent);
			}
		}, 100);
	};

	/**
	 * Each row shows its item's icon and title; a recycled convertView is rebound rather than
	 * inflated again.
	 */
	public class MenuAdapter extends ArrayAdapter<MenuItem> {

		public MenuAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.row, null);
			}
			ImageView icon = (ImageView) convertView.findViewById(R.id.row_icon);
			icon.setImageResource(getItem(position).iconRes);
			TextView title = (TextView) convertView.findViewById(R.id.row_title);
			title.setText(getItem(position).tag);
			return convertView;
		}
	}
	private class MenuItem {
		public String tag;
		public int iconRes;
		public MenuItem(String tag, int iconRes) {
			this.tag = tag;
			this.iconRes = iconRes;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new MenuAdapter(getActivity());

		// The order of these adds is what the click switches index by: a Normal user gets ten rows
		// with Manage Profile at 4 and Log out at 9, any other user gets eight with Nutrition
		// Guide at 4 and Log out at 7.
		adapter.add(new MenuItem("Meal Reminder", R.drawable.meal_diary));
		adapter.add(new MenuItem("Gym Reminder", R.drawable.gym_diary));
		adapter.add(new MenuItem("Supplement Reminder", R.drawable.supplement_diary));
		adapter.add(new MenuItem("Prescription Reminder", R.drawable.prescription));
		
		if(NutritionRxReminderApplication.user.getUserType().getValue() == UserType.Normal.getValue()){
			adapter.add(new MenuItem("Manage Profile", R.drawable.manage_profile));
			adapter.add(new MenuItem("Change Password", R.drawable.vertical_key));
		}
		
		adapter.add(new MenuItem("Nutrition Guide", R.drawable.timing_everything));
		adapter.add(new MenuItem("Settings", R.drawable.setting));
		adapter.add(new MenuItem("About us", R.drawable.about));
		adapter.add(new MenuItem("Log out", R.drawable.logout_icon));

	
		// Hides the home icon, title and logo and shows the actionbar_header layout in their
		// place.
		ActionBar actionBar = getSherlockActivity().getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.actionbar_header);

		// Same user-type test as above, so the chosen click handler always matches the rows just
		// added.
		if(NutritionRxReminderApplication.user.getUserType().getValue() == UserType.Normal.getValue())
			setMenuForNormal();
		else
			setMenuForFacebookAndTwitter();
	}

	
	/**
	 * Position 7 starts the logout task and leaves newContent null, so no fragment switch follows;
	 * any position past 7 does nothing.
	 */
	void setMenuForFacebookAndTwitter(){
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				Fragment newContent = null;	
				selectedItem=position;
				
				switch (position) {
				case 0:
					newContent = new MealDiaryActivity();
					break;
				case 1:
					newContent = new GymFragment();
					break;
				case 2:
					newContent = new SupplementDiary();
					break;
				case 3:
					newContent = new ActivityPrescriptionDiary();
					break;
				case 4:
					newContent = new TimingIsEverythingFragment();
					break;
				case 5:
					newContent = new SettingsFragment();
					break;
				case 6:
					newContent = new AboutUsFragment();
					break;	
				case 7:
					new logoutTask().execute("");
					break;	
				default:
					break;
				}	
				if (newContent != null)
					switchFragment(newContent);
			}
		});
		lv.setAdapter(adapter);
	}

	/**
	 * Indexes the ten-row Normal menu, for example tapping position 5 opens
	 * ActivityUpdateCredentials titled "Change Password".
	 */
	void setMenuForNormal(){
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				Fragment newContent = null;	
				selectedItem=position;
				
				switch (position) {
				case 0:
					newContent = new MealDiaryActivity();
					break;
				case 1:
					newContent = new GymFragment();
					break;
				case 2:
					newContent = new SupplementDiary();
					break;
				case 3:
					newContent = new ActivityPrescriptionDiary();
					break;
				case 4:
					newContent = new ManageProfile1();
					break;
				case 5:
					newContent = new ActivityUpdateCredentials();
					break;	
				case 6:
					newContent = new TimingIsEverythingFragment();
					break;
				case 7:
					newContent = new SettingsFragment();
					break;
				case 8:
					newContent = new AboutUsFragment();
					break;	
				case 9:
					new logoutTask().execute("");
					break;	
				default:
					break;
				}	
				if (newContent != null)
					switchFragment(newContent);
			}
		});
		lv.setAdapter(adapter);
	}



	/**
	 * Does nothing once the fragment is detached. Each row's section takes the row's title; the
	 * water screen takes "Water Reminder".
	 */
	public void switchFragment(Fragment fragment) {
		if (getActivity() == null) {
			return;
		}
		// Any other kind of host activity ignores the request.
		if (getActivity() instanceof FragmentChangeActivity) {
			// The water screen has no row: FragmentChangeActivity.Navigate opens it at position 8,
			// which is About us in the Normal menu.
			if(!(fragment instanceof WaterFragment)) {
				// The title comes from the row at selectedItem, for example position 1 gives "Gym
				// Reminder" alongside GymFragment.
				MenuItem item=adapter.getItem(selectedItem);
				FragmentChangeActivity fca = (FragmentChangeActivity) getActivity();
				fca.switchContent(fragment, item.tag);
			}
			else {
				// For a WaterFragment only selectedItem 8 or 9 leads to a switch; at position 9 it
				// is titled "Meal Reminder", and any other position leaves the content unchanged.
				if (selectedItem==8) {
					((FragmentChangeActivity) getActivity()).switchContent(fragment,"Water Reminder");
				}
				if (selectedItem==9) {
					((FragmentChangeActivity) getActivity()).switchContent(fragment,"Meal Reminder");
				}
			}
		}
	}

	/**
	 * Follows the AsyncTask lifecycle: progress dialog on the UI thread, database wipe in the
	 * background, then session teardown and restart back on the UI thread.
	 */
	class logoutTask extends AsyncTask<String, Integer, Integer>{

		@Override
		protected void onPreExecute() {
			prg = ProgressDialog.show(getActivity(), "", "Please wait while loging out.");
		}

		@Override
		protected Integer doInBackground(String... params) {
			HashTableDataSource htds = new HashTableDataSource(getActivity());
			// close runs in finally so the data source is closed even when open or deleteAllData
			// throws; errors are only logged and the task still returns 1.
			try {
				htds.open();
				htds.deleteAllData();
			} catch (Exception e) {
				Logger.e(TAG, e);
			}finally{
				htds.close();
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {

			prg.dismiss();
			
			// Facebook and Twitter teardown sit in separate try blocks, so a failure in one still
			// lets the other and the restart run.
			try {
				Session session = Session.getActiveSession();
				if (!session.isClosed()) {				
					session.closeAndClearTokenInformation();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}	

			try {
				TwitterSession tSession = new TwitterSession(getActivity());
				tSession.resetAccessToken();			
			} catch (Exception e) {
				e.printStackTrace();
			}	

			Intent intent = new Intent(getActivity(), ActivityStart.class);
			// NEW_TASK with CLEAR_TOP, followed by finish, leaves ActivityStart as the screen
			// shown after logout instead of the menu's activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			getActivity().startActivity(intent);
			getActivity().finish();
		}
	}

	
}

/*
 * Main host activity with a sliding side menu. The menu frame holds MenuFragment, and the content
 * frame holds the section given to switchContent, which defaults to the meal diary. When launched
 * with extras, it first calls the application's getUser_2 in a background task. It then routes to
 * the section that matches the nutrition type in the extras and starts the alarm and wakeful
 * services. Without extras it selects the meal diary directly. Intents delivered later to the
 * running instance are routed the same way through onNewIntent.
 */
package com.beldanex.MyNR;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.pelsalor.services.AlarmService;
import com.pelsalor.services.WakefullService;
import com.pelsalor.utils.AlarmType;
import com.pelsalor.utils.Logger;

public class FragmentChangeActivity extends BaseActivity {

	private Fragment mContent;
	
	String TAG = FragmentChangeActivity.class.getSimpleName();
	
	ActionBar actionBar;
	MenuFragment menuFragment;
	
	public FragmentChangeActivity() {
		super(R.string.app_name);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A fragment saved by onSaveInstanceState is restored, so a recreated activity keeps its
		// current section; otherwise the meal diary is used.
		if (savedInstanceState != null)
			mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
		
		if (mContent == null)
			mContent = new MealDiaryActivity();

		actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		View view = getLayoutInflater().inflate(R.layout.actionbar_header, null);
		actionBar.setCustomView(view);
		
		setContentView(R.layout.content_frame);
		
		menuFragment=new MenuFragment();
		setBehindContentView(R.layout.menu_frame);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, menuFragment).commit();

		// full-screen touch mode for the sliding menu
		getSlidingMenu().setTouchModeAbove(1);
		getSlidingMenu().showContent();
		
		Bundle extras = getIntent().getExtras();
		
		if(extras !=null)
		{
			// The two services are started only on this path, after getUser_2 has run.
			new CurrentDayDataTask(getApplicationContext()).execute(0);
		}
		else{
			menuFragment.setSelection(mContent, 0);
		}
		
		NutritionRxReminderApplication.Instance.updateActivity();
		
		NutritionRxReminderApplication.Instance.checkDataForSync(this);
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The default fragment is not in the manager until a section is shown.
		if (mContent.isAdded())
			getSupportFragmentManager().putFragment(outState, "mContent",
					mContent);
	}
	
	@Override
	protected void onNewIntent (Intent intent)
	{
		Bundle extras=intent.getExtras();
		
		if(extras !=null)
		{
			Navigate(extras);
		}
	}
		public void setFragment(int id)
		{
			// Only id 0, the meal diary, does anything here; other ids are ignored.
			if(id==0){
				menuFragment.setSelection(new MealDiaryActivity(), 0);
			}
		}
		protected void Navigate(Bundle extras)
		{
			if(extras !=null)
			{
				int id=-1,typeId=-1;
				if(extras.containsKey("com.pelsalor.NUTRITION_ID"))
					id=extras.getInt("com.pelsalor.NUTRITION_ID");
				
				if(extras.containsKey("com.pelsalor.NUTRITION_TYPE"))
				{
					typeId=extras.getInt("com.pelsalor.NUTRITION_TYPE");
				}
				
				// Both the nutrition id and the type must be present, but the id's value only
				// gates routing. Each type maps to a fragment and to the menu index passed to
				// setSelection, for example Gym to 1 and Water to 8. An unknown type changes
				// nothing.
				if(id !=-1 && typeId != -1)
				{
					if(typeId==AlarmType.Gym.getValue())
						menuFragment.setSelection(new GymFragment(), 1);
					else if(typeId==AlarmType.Prescription.getValue())
						menuFragment.setSelection(new ActivityPrescriptionDiary(), 3);
					else if(typeId==AlarmType.Supplement.getValue())
						menuFragment.setSelection(new SupplementDiary(), 2);
					else if(typeId==AlarmType.Water.getValue())
						menuFragment.setSelection(new WaterFragment(extras), 8);
					else if(typeId==AlarmType.Food.getValue())
					{
						// The food path gives the whole extras bundle to the meal diary as
						// fragment arguments, whereas the water fragment takes it through its
						// constructor.
						MealDiaryActivity mealDiary=new MealDiaryActivity();
						mealDiary.setArguments(extras);
						menuFragment.setSelection(mealDiary, 0);
					}
				}
			}
		}
		
		
	
	public void switchContent(Fragment fragment, String title) {
		
			Logger.d(TAG, title);	
			mContent = fragment;
			TextView txtHeader = (TextView) actionBar.getCustomView().findViewById(R.id.textViewTitle);
			ImageButton imageBtnIndicator = (ImageButton) actionBar.getCustomView().findViewById(R.id.imageBtnIndicator);

		
			// A new listener is set on every switch; tapping the indicator opens or closes the
			// sliding menu.
			imageBtnIndicator.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggle();
				}
			});
			
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
			getSlidingMenu().showContent();
			txtHeader.setText(title);

	}
	
	class CurrentDayDataTask extends AsyncTask<Integer, Integer, Integer> {

		Context ctx;
		public CurrentDayDataTask(Context ctx) {
			this.ctx = ctx;
		}
	
		@Override
		protected Integer doInBackground(Integer... params) {
			NutritionRxReminderApplication.Instance.getUser_2();
			return 1;
		}
	
		@Override
		protected void onPostExecute(Integer result) {
			
			// Reads the intent that launched the activity, because onNewIntent does not call
			// setIntent; later intents are routed by onNewIntent itself.
			Navigate(getIntent().getExtras());
			
			startService(new Intent(ctx, AlarmService.class));
			startService(new Intent(ctx, WakefullService.class));
		}
	}
}

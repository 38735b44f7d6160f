/*
 * Prompt screen, an activity despite its name, that shows a zoomable image with OK and Cancel
 * buttons and takes its title from the "com.pelsalor.NUTRITION_TASK" extra. OK starts
 * ActivityFoodCategory for a result, passing the meal id from "com.pelsalor.NUTRITION_ID" under
 * MealDiaryActivity.MEAL_KEY. A RESULT_OK reply has its food name forwarded under
 * MealDiaryActivity.SELECTED_FOOD to this activity's caller, and the screen closes. Cancel just
 * finishes.
 */
package com.beldanex.MyNR;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.pelsalor.widget.ZoomableImageView;

public class FoodNotificationFragment extends SherlockFragmentActivity {

	String TAG = FoodNotificationFragment.class.getSimpleName();
	Button btnNotificationChooseFoodOk;
	Button btnNotificationChooseFoodCancel;
	
	Bundle extras;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		ActionBar actionBar = getSupportActionBar();
		
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.actionbar_header);
		
		TextView txtHeader=(TextView) actionBar.getCustomView().findViewById(R.id.textViewTitle);
		ImageButton imageBtnIndicator = (ImageButton) actionBar
				.getCustomView().findViewById(R.id.imageBtnIndicator);
		// The header's indicator button is hidden, so Cancel and Back are the only ways out.
		imageBtnIndicator.setVisibility(View.GONE);
		
		setContentView(R.layout.activity_choose_food_notification);
		
		 btnNotificationChooseFoodOk=(Button) findViewById(R.id.btnNotificationChooseFoodOk);
		 btnNotificationChooseFoodCancel=(Button) findViewById(R.id.btnNotificationChooseFoodCancel);
		
		ZoomableImageView touch = (ZoomableImageView)findViewById(R.id.img_timing_is_everything);
		touch.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.timing_is_everything));
		

		// The launching intent must carry an extras bundle, because it is read here and again in
		// the OK handler without a null check.
		extras=getIntent().getExtras();
		 if(extras.containsKey("com.pelsalor.NUTRITION_TASK"))
		 {
			 txtHeader.setText(extras.getString("com.pelsalor.NUTRITION_TASK"));
		 }
		 
		 btnNotificationChooseFoodOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					Intent iActivityFoodCategory=new Intent(getApplicationContext(), ActivityFoodCategory.class);
					// Without a meal id, the OK tap does nothing and the food picker never opens.
					if(extras.containsKey("com.pelsalor.NUTRITION_ID"))
					{
						int selectedMealPkId=extras.getInt("com.pelsalor.NUTRITION_ID");
						iActivityFoodCategory.putExtra(MealDiaryActivity.MEAL_KEY, selectedMealPkId);
						startActivityForResult(iActivityFoodCategory,MealDiaryActivity.REQUEST_CODE);
					}
				}
			});
			btnNotificationChooseFoodCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					finish();
				}
			});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			Bundle b=data.getExtras();
			Intent iReturn=new Intent();
			
			// RESULT_OK is returned even when no food name came back, so in that case the caller
			// gets success without a SELECTED_FOOD extra.
			if(b != null && b.containsKey(MealDiaryActivity.SELECTED_FOOD))
				iReturn.putExtra(MealDiaryActivity.SELECTED_FOOD, b.getString(MealDiaryActivity.SELECTED_FOOD));
			
			setResult(RESULT_OK,iReturn);
			finish();
		}
	}
}

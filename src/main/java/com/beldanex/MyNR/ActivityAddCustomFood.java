/*
 * Screen where the user types a custom food name and gets it back to the caller. The action bar's
 * own parts are hidden and replaced by a shared header layout with a title, a save image button
 * and a close image button. Save returns non-empty text as the MealDiaryActivity.SELECTED_FOOD
 * extra with RESULT_OK. Close finishes without a result.
 */
package com.beldanex.MyNR;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

public class ActivityAddCustomFood extends SherlockFragmentActivity {
	ActionBar actionBar;
	EditText editText_customFood ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Home, title and logo are turned off so that only the custom header view shows.
		actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.actionbar_activity_header);

		
		actionBar.getCustomView();
		
		TextView textViewTitle =  (TextView) actionBar.getCustomView().findViewById(R.id.textViewTitle);
		textViewTitle.setText("Add custom food");
		
		ImageView imageBtnActionSave =  (ImageView) actionBar.getCustomView().findViewById(R.id.imageBtnAction);
		ImageView imageBtnActionClose =  (ImageView) actionBar.getCustomView().findViewById(R.id.imageBtnIndicator);
		
		imageBtnActionSave.setVisibility(View.VISIBLE);
		// View.setBackground exists only from API 16 (JELLY_BEAN), so older devices use
		// setBackgroundDrawable instead.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			imageBtnActionSave.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.save_btn_background));
		} else {
			imageBtnActionSave.setBackground(getResources().getDrawable(
					R.drawable.save_btn_background));
		}
		
		imageBtnActionSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty field makes the tap do nothing, and the screen stays open.
				if (!TextUtils.isEmpty(editText_customFood.getText()
						.toString())) {
					String selectedFoodName = editText_customFood.getText()
							.toString();
					Intent returnIntent = new Intent();
					returnIntent
							.putExtra(MealDiaryActivity.SELECTED_FOOD, selectedFoodName);
					setResult(RESULT_OK, returnIntent);
					finish();
				}
			}
		});
		
		imageBtnActionClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No setResult call here, so the caller gets RESULT_CANCELED and no food name.
				finish();
			}
		});
		
		setContentView(R.layout.activity_add_custom_food);
		// The save listener reads this field only when tapped, so assigning it here, after the
		// listener was built, is early enough. findViewById needs setContentView to run first.
		editText_customFood = (EditText)findViewById(R.id.editText_customFood);
		
		
	}

}

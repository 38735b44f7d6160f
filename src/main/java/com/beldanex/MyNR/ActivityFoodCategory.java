/*
 * Shows the food categories stored by OnlineFoodDataSource, plus a Custom entry added after them,
 * and passes the chosen food back to the caller. Categories load in getFoodCategoryTask, which
 * replaces lst and hands the result to the adapter. Tapping a category opens ActivityFoodName for
 * that category, while the Custom entry opens ActivityAddCustomFood, and both receive the meal key
 * passed in. When either returns RESULT_OK, onActivityResult copies the selected food name into
 * this activity's result and finishes, so the choice travels back through both screens.
 */
package com.beldanex.MyNR;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.pelsalor.dbhelper.OnlineFoodDataSource;
import com.pelsalor.models.OnlineFoodCategoryModel;
import com.pelsalor.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class ActivityFoodCategory extends SherlockFragmentActivity {
	ListView lvFoodCategory;
	FoodCategoryListAdapter adapter;
	String TAG = ActivityFoodCategory.class.getSimpleName();
	List<OnlineFoodCategoryModel> lst;
	/**
	 * Meal key from the launching intent, passed on to whichever screen is opened; it stays 0 if
	 * the intent has none.
	 */
	int selected_meal_key = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_food_category);
		lvFoodCategory = (ListView) findViewById(R.id.list);
		lst = new ArrayList<OnlineFoodCategoryModel>();

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.actionbar_activity_header);
		actionBar.getCustomView();
		TextView headerTitle = (TextView) actionBar.getCustomView().findViewById(R.id.textViewTitle);
		headerTitle.setText("Food category");
		ImageView imageBtnActionClose = (ImageView) actionBar.getCustomView().findViewById(R.id.imageBtnIndicator);
		imageBtnActionClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The adapter starts on the empty list and is switched to the loaded list in
		// onPostExecute.
		adapter = new FoodCategoryListAdapter(getLayoutInflater(), lst);
		lvFoodCategory.setAdapter(adapter);

		lvFoodCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// -1 matches the fkOnlineId given to the appended Custom entry, so that row
					// opens custom food entry instead of a list of food names.
					if (id == -1) {
						Intent intent = new Intent(getApplicationContext(), ActivityAddCustomFood.class);
						intent.putExtra(MealDiaryActivity.MEAL_KEY, selected_meal_key);
						intent.putExtra("FoodCategoryName", lst.get(position).getCategoryName());
						startActivityForResult(intent, MealDiaryActivity.REQUEST_CODE);
					} else {
						Intent intent = new Intent(getApplicationContext(), ActivityFoodName.class);
						// The row id is passed as the category ID that ActivityFoodName loads
						// names for.
						intent.putExtra("ID", (int) id);
						intent.putExtra(MealDiaryActivity.MEAL_KEY, selected_meal_key);
						intent.putExtra("FoodCategoryName", lst.get(position).getCategoryName());
						startActivityForResult(intent, MealDiaryActivity.REQUEST_CODE);
					}
				} catch (Exception exception) {
				}
			}
		});

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey(MealDiaryActivity.MEAL_KEY)) {
				selected_meal_key = extras.getInt(MealDiaryActivity.MEAL_KEY);
			}
		}
		// Loading starts only after selected_meal_key has been read from the extras;
		// doInBackground ignores its string argument.
		new getFoodCategoryTask().execute("");
	}

	/**
	 * Logs the NUTRITION_ID and NUTRITION_TYPE extras of the given intent, when present, after
	 * handing the intent to onNewIntent.
	 */
	protected void NewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle extras = intent.getExtras();
		if (extras != null) {
			if (extras.containsKey("com.pelsalor.NUTRITION_ID")) {
				int id = extras.getInt("com.pelsalor.NUTRITION_ID");

				Logger.d(TAG + " onNewIntent - task id", String.valueOf(id));
			}

			if (extras.containsKey("com.pelsalor.NUTRITION_TYPE")){
				@SuppressWarnings("unused")
				int type = extras.getInt("com.pelsalor.NUTRITION_TYPE");
				type = extras.getInt("com.pelsalor.NUTRITION_TYPE");

				Logger.d(TAG + " onNewIntent - type id", String.valueOf(type));
			}
		}
	}

	/**
	 * Loads the categories off the main thread and appends the Custom row after whatever was
	 * loaded.
	 */
	class getFoodCategoryTask extends AsyncTask<String, Integer, List<OnlineFoodCategoryModel>> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected List<OnlineFoodCategoryModel> doInBackground(String... arg0) {

			OnlineFoodDataSource ofds = new OnlineFoodDataSource(getApplicationContext());
			try {
				ofds.open();
				// If loading throws, lst becomes a new empty list, not the one the adapter shows,
				// and only "Custom" is shown.
				lst = ofds.getFoodCategories();
				ofds.close();
			} catch (Exception exception) {
				lst = new ArrayList<OnlineFoodCategoryModel>();
			} finally {
				// Closes the source when an exception left it open; on the normal path it has
				// already been closed.
				if (ofds.isOpen)
					ofds.close();
			}
			OnlineFoodCategoryModel item = new OnlineFoodCategoryModel();
			item.setCategoryName("Custom");
			item.setfkOnlineId(-1);
			lst.add(item);

			return lst;
		}

		@Override
		protected void onPostExecute(List<OnlineFoodCategoryModel> result) {
			// The adapter is pointed at the returned list, which is also the list lst now refers
			// to, so click positions match the rows shown.
			adapter.foodCategoryList = result;
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is passed on; a cancelled child leaves this list open for another choice.
		// The result is sent whether or not the child included SELECTED_FOOD.
		if (resultCode == RESULT_OK) {
			Intent returnIntent = new Intent();
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				if (bundle.containsKey(MealDiaryActivity.SELECTED_FOOD)) {
					returnIntent.putExtra(MealDiaryActivity.SELECTED_FOOD, bundle.getString(MealDiaryActivity.SELECTED_FOOD));
				}
			}
			setResult(RESULT_OK, returnIntent);
			finish();
		}
	}
}

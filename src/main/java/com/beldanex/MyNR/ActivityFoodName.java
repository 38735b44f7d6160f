/*
 * Lists the food names of one category, whose id comes in the ID extra, and returns the tapped
 * name to the caller as SELECTED_FOOD with RESULT_OK. getFoodNamesTask loads the names into lst,
 * which the click handler reads by position, and hands them to the adapter.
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
import com.pelsalor.models.OnlineFoodModel;

import java.util.ArrayList;
import java.util.List;

public class ActivityFoodName extends SherlockFragmentActivity{
	ListView lvFoodName;
	FoodNamesListAdapter adapterFoodNames;
	List<OnlineFoodModel> lst;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_food_names);
		
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.actionbar_activity_header);
		actionBar.getCustomView();
		TextView headerTitle=(TextView) actionBar.getCustomView().findViewById(R.id.textViewTitle);
		ImageView imageBtnActionSave=(ImageView) actionBar.getCustomView().findViewById(R.id.imageBtnAction);
		ImageView imageBtnActionClose=(ImageView) actionBar.getCustomView().findViewById(R.id.imageBtnIndicator);
		// This screen has no save action; a choice is made by tapping a row.
		imageBtnActionSave.setVisibility(View.GONE);
		
		lst=new ArrayList<OnlineFoodModel>();
		lvFoodName=(ListView) findViewById(R.id.list);
		adapterFoodNames = new FoodNamesListAdapter(getLayoutInflater(), lst);
		lvFoodName.setAdapter(adapterFoodNames);

		lvFoodName.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try{
					// Reads from lst, the list last loaded; a bad position is caught and the
					// screen stays open.
					String selectedFoodName = lst.get(position).getFoodName();
					Intent intent = new Intent();
					intent.putExtra(MealDiaryActivity.SELECTED_FOOD, selectedFoodName);
					setResult(RESULT_OK, intent);
					finish();
				}catch (Exception e) {
				}
			}
		});
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Without an ID extra nothing is loaded and the list stays empty.
			if(extras.containsKey("ID")){
				int FoodCategoryId=extras.getInt("ID");
				new getFoodNamesTask().execute(FoodCategoryId);
			}
			if(extras.containsKey("FoodCategoryName")){
				headerTitle.setText(extras.getString("FoodCategoryName"));
			}
		}
		
		imageBtnActionClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	class getFoodNamesTask extends AsyncTask<Integer, Integer, List<OnlineFoodModel>>{
		@Override
		protected List<OnlineFoodModel> doInBackground(Integer... values) {
			OnlineFoodDataSource ofds = new OnlineFoodDataSource(getApplicationContext());
			try{
				ofds.open();
					// If loading throws, lst keeps its previous value, the initial empty list, and
					// that list is returned.
					lst=ofds.getFoodNames(values[0]);
				ofds.close();
			}catch (Exception e) {
			}finally{
				if(ofds.isOpen)
					ofds.close();
			}
			return lst;
		}

		@Override
		protected void onPostExecute(List<OnlineFoodModel> result) {
			// A null or empty result leaves the adapter on its initial empty list.
			if(result!=null && result.size()>0){
				adapterFoodNames.setList(result);
				adapterFoodNames.notifyDataSetChanged();
			}
		}
		
	}
}

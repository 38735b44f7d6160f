/*
 * Renders each online food as one row showing its food name, using the supplement-name row layout.
 * setList itself does not notify observers, so callers follow it with notifyDataSetChanged.
 */
package com.beldanex.MyNR;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelsalor.models.OnlineFoodModel;

import java.util.List;

public class FoodNamesListAdapter extends BaseAdapter {

	static String TAG = FoodNamesListAdapter.class.getSimpleName();

	List<OnlineFoodModel> foodNamesList;
	private LayoutInflater inflater = null;
	int selectedPosition;

	public FoodNamesListAdapter(LayoutInflater _inflater,
			List<OnlineFoodModel> _foodNamesList) {
		foodNamesList = _foodNamesList;
		inflater = _inflater;
	}
	public void setList(List<OnlineFoodModel> _foodNamesList)
	{
		// The list held until now is emptied before it is dropped, so any other holder of that
		// same list object sees it cleared.
		foodNamesList.clear();
		foodNamesList = _foodNamesList;
	}

	@Override
	public int getCount() {
		return foodNamesList.size();
	}

	@Override
	public OnlineFoodModel getItem(int position) {
		return foodNamesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is the food's category id, not a per-food id, so foods that share a category
		// report the same id.
		return foodNamesList.get(position).getfkOnlineFoodCategoryId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		final OnlineFoodModel food = foodNamesList
				.get(position);
		if (convertView == null) {
			view = inflater.inflate(R.layout.row_supplement_names, null);
		}

		TextView foodName = (TextView) view
				.findViewById(R.id.txt_supplement_name);
		foodName.setText(food.getFoodName());

		return view;
	}

}

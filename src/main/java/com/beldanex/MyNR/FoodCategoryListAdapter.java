/*
 * Renders each online food category as one row showing its name, reading directly from the list
 * given to the constructor. The row id is the category's online id, so item-click listeners
 * receive that id rather than the position.
 */
package com.beldanex.MyNR;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelsalor.models.OnlineFoodCategoryModel;

import java.util.List;

public class FoodCategoryListAdapter extends BaseAdapter {

	static String TAG = FoodCategoryListAdapter.class.getName();
	
	List<OnlineFoodCategoryModel> foodCategoryList;
	private LayoutInflater inflater=null;
	int selectedPosition;

	public FoodCategoryListAdapter(LayoutInflater _inflater,List<OnlineFoodCategoryModel> _foodCategoryList) {
		foodCategoryList =_foodCategoryList;
		inflater = _inflater;
	}

	@Override
	public int getCount() {
		return foodCategoryList.size();
	}

	@Override
	public OnlineFoodCategoryModel getItem(int position) {
		return foodCategoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return foodCategoryList.get(position).getfkOnlineId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		final OnlineFoodCategoryModel fCategory = foodCategoryList.get(position);
		// A recycled row is reused and only its text is reset; a new row is inflated only when
		// none is offered.
		if (convertView == null) {
			view = inflater.inflate(R.layout.row_food_category, null);
		}
		
		
		TextView foodCategoryName= (TextView) view.findViewById(R.id.txt_food_category);
		foodCategoryName.setText(fCategory.getCategoryName());
		
		return view;
	}

}

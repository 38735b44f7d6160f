/*
 * Feeds a ListView from a LinkedList of Meal items. Section entries show a meal name, a time and
 * an action button; other entries show a food name with a delete image. getItemViewType classifies
 * each position and stores the result in LAYOUT_TYPE, which getView then reads to choose the
 * layout. A click on either button carries the list position in the button's tag and reaches
 * onMealClickListner as the meal itself or as its meal and food keys. setDate decides whether the
 * section action buttons are shown.
 */
package com.beldanex.MyNR;

import android.app.TimePickerDialog;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.pelsalor.models.Meal;
import com.pelsalor.utils.Logger;
import com.pelsalor.utils.NutritionTimePickerDialog;
import com.pelsalor.utils.Utils;

import java.util.Calendar;
import java.util.LinkedList;

public class MealAdapter extends BaseAdapter {
	static String TAG = "MealAdapter";
	/**
	 * The caller's list is held, not copied, so the caller's later changes appear on the next
	 * redraw.
	 */
	public LinkedList<Meal> mealList;
	private LayoutInflater inflater = null;
	/**
	 * Written by getItemViewType and read by getView, so getView picks the right layout only when
	 * getItemViewType ran for the same position first.
	 */
	int LAYOUT_TYPE; // 0-Section layout and 1-Row Layout
	Calendar calendar;
	NutritionTimePickerDialog timerDialog;
	int selectedPosition;
	boolean showSettingsButton;

	/**
	 * Receives button clicks; while it is null, clicks do nothing.
	 */
	iOnMealClick onMealClickListner;

	public MealAdapter(LayoutInflater _inflater, LinkedList<Meal> _mealList) {
		super();
		mealList = _mealList;
		inflater = _inflater;
		calendar = Utils.getCurrentDate();
		timerDialog = new NutritionTimePickerDialog(_inflater.getContext(),
				timeSetListener, calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE), false);
		timerDialog.setTitle("Select Time");
		showSettingsButton = true;
	}

	public void setDate(int date) {
		// Dates before today hide the section buttons, and today or later shows them; the flag is
		// only read in getView, so the list must redraw before the change appears.
		if (date < Utils.getCurrentDateInt()) {
			showSettingsButton = false;
		} else {
			showSettingsButton = true;
		}
	}

	@Override
	public int getCount() {
		return mealList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the Meal; callers read mealList directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		ViewHolderSection holder;
		ViewHolderRow rholder;
		Meal meal = mealList.get(position);

		if (LAYOUT_TYPE == 0) { // Section Layout Inflation

			if (convertView == null || vi.getTag() instanceof ViewHolderSection) {

				holder = new ViewHolderSection();

				vi = inflater.inflate(R.layout.meal_diary_header, null);
				holder.txtMealName = (TextView) vi
						.findViewById(R.id.txtMealName);
				holder.txtMealTime = (TextView) vi
						.findViewById(R.id.txtMealTime);
				holder.btnMealAction = (ImageButton) vi
						.findViewById(R.id.btnMealAction);
				vi.setTag(holder);
				holder.btnMealAction.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (onMealClickListner != null) {
							Logger.d(TAG, v.getTag().toString());
							// The tag holds the position set on each bind, so tag 3 becomes "3"
							// and then mealList.get(3).
							int p = Integer.parseInt(v.getTag()
									.toString());

							onMealClickListner.onMealClick(mealList.get(p));
						}
					}
				});

			} else {
				holder = (ViewHolderSection) vi.getTag();
			}

			// Set on every bind, not only at creation, so a reused view reports its current
			// position.
			holder.btnMealAction.setTag(position);
			holder.txtMealName.setText(meal.meal_Name);
			holder.txtMealTime.setText(meal.meal_Timer);

			if (showSettingsButton) {
				holder.btnMealAction.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the button's space, so the header layout does not shift.
				holder.btnMealAction.setVisibility(View.INVISIBLE);
			}
		} else { // Row Layout Inflation

			if (convertView == null  || vi.getTag() instanceof ViewHolderRow) {
				rholder = new ViewHolderRow();

				vi = inflater.inflate(R.layout.meal_diary_row, null);
				rholder.txtFoodName = (TextView) vi
						.findViewById(R.id.txtFoodName);
				rholder.btnFoodAction = (ImageView) vi
						.findViewById(R.id.img_food_delete);
				rholder.btnFoodAction.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (onMealClickListner != null) {

							int p = Integer.parseInt(v.getTag()
									.toString());
							Meal m = mealList.get(p);
							onMealClickListner.onFoodDelete(m.fk_meal_key,
									m.key);
						}
					}
				});

				vi.setTag(rholder);
			} else {
				rholder = (ViewHolderRow) vi.getTag();
			}

			if (meal.isDeleted || rholder.btnFoodAction == null) { // Food
																	// Deleted
				if (rholder.btnFoodAction != null) {
					rholder.btnFoodAction.setVisibility(View.VISIBLE);
				}
			} else {
				if (rholder.btnFoodAction != null) {
					rholder.btnFoodAction.setVisibility(View.GONE); // if Food
																	// added
				}
			}

			// Position for the delete click handler, refreshed on each bind like the section
			// button.
			rholder.btnFoodAction.setTag(position);
			rholder.txtFoodName.setText(meal.Name);
		}
		return vi;
	}

	static class ViewHolderSection {
		public TextView txtMealName, txtMealTime;
		public int pkIdMeal, pkIdFood;
		public ImageButton btnMealAction;
		public ImageView btnFoodAction;
	}

	static class ViewHolderRow {
		public TextView txtFoodName, txtMealName, txtMealTime;
		public int pkIdMeal, pkIdFood;
		public ImageButton btnMealAction;
		public ImageView btnFoodAction;
	}

	@Override
	public int getItemViewType(int position) {

		if (mealList.get(position).isSection) {
			LAYOUT_TYPE = 0;
		} else {
			LAYOUT_TYPE = 1;
		}

		return LAYOUT_TYPE;
	}

	@Override
	public int getViewTypeCount() {
		// Two types, matching the 0 and 1 that getItemViewType returns.
		return 2;
	}

	private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			String selectedTimeToDisplay = Utils.get12HourFormatTime(hourOfDay, minute);
			Time userTime = new Time();
			userTime.hour = hourOfDay;
			userTime.minute = minute;
			// Converts the Time's millisecond value to whole seconds by dividing by 1000.
			int timeInSeconds = (int) (userTime.toMillis(true) / 1000);
			Meal selectedMeal = mealList.get(selectedPosition);
			
		}
	};
}

package com.beldanex.MyNR;

import com.pelsalor.models.Meal;

/**
 * Callbacks from meal lists for choosing a meal and removing a food from one.
 */
public interface iOnMealClick {

	/**
	 * Called when a meal is selected.
	 * 
	 * @param meal
	 *            the meal
	 */
	public void onMealClick(Meal meal);

	/**
	 * Called when selected food is to be deleted from a meal.
	 * 
	 * @param mealPosition
	 *            the position of the meal
	 * @param mealFoodPosition
	 *            the meal food position
	 */
	public void onFoodDelete(int mealPosition, int mealFoodPosition);
}

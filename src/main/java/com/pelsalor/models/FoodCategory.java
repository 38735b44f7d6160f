/*
 * Plain holder pairing an integer id with a food category name.
 */
package com.pelsalor.models;

public class FoodCategory {

	public int pkId;
	public String FoodCategoryName;
	
}

/*
 * Holds a food name and the int id of its online food category. The id getter widens the stored
 * int to a long.
 */
package com.pelsalor.models;

public class OnlineFoodModel {
    String _FoodName;
    int _fkOnlineFoodCategoryId;

    public void setFoodName(String FoodName) {
        this._FoodName=FoodName;
    }
    public String getFoodName(){
        return this._FoodName;
    }
    public void setfkOnlineFoodCategoryId(int fkOnlineFoodCategoryId) {
        this._fkOnlineFoodCategoryId = fkOnlineFoodCategoryId;
    }

    public long getfkOnlineFoodCategoryId() {
        return this._fkOnlineFoodCategoryId;
    }


}

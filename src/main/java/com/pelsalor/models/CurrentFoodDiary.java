/*
 * Holds an integer id, a long created date and one FoodDiary.
 */
package com.pelsalor.models;

public class CurrentFoodDiary {
    public int pkId ;
    public long createdDate;
    public FoodDiary foodDiary;
}

/*
 * Extends Food with a meal name, timer and keys, plus section, empty-row and deleted flags.
 */
package com.pelsalor.models;

public class Meal extends Food {
    public String meal_Name;
    public String meal_Timer;
    public int meal_key;
    public int fk_meal_key;// meal food type key relation
    public boolean isSection;
    public boolean isEmptyRow;
    public boolean isDeleted;
}

/*
 * Builds a fixed in-memory FoodDiary for user 1 with three FoodType groups named Breakfast, Lunch
 * and Dinner, each holding four sample foods. getAllData returns getTempData's result, so each
 * call builds a new object graph rather than sharing one. Each group's Timer is taken from
 * Utils.getCurrentTimeString when that group is built.
 */
package com.pelsalor.models;

import com.pelsalor.utils.Utils;

import java.util.ArrayList;

public class Data {
    public static FoodDiary getAllData() {
        return getTempData();
    }

    public static FoodDiary getTempData() {
        FoodDiary fd = new FoodDiary();
        fd.ListFoodDiary = new ArrayList<FoodType>();
        fd.UserId = 1;
        FoodType lst = new FoodType();
        lst.pkId = 1;
        lst.Name = "Breakfast";
        lst.Timer = Utils.getCurrentTimeString();
        lst.ListFood = new ArrayList<Food>();
        Food food;
        // Foods get key 0 to 3, and carbs and fat scale with the index. For example, i = 2 gives
        // Carbs 2.54 and Fat 0.4, and i = 0 gives zeros. Pro and Serves are never set, so they
        // stay 0.0.
        for (int i = 0; i < 4; i++) {
            food = new Food();
            food.Name = "Apple " + String.valueOf(i);
            food.Carbs = (i * 1.27);
            food.Fat = (i * 0.2);
            food.key = i;
            lst.ListFood.add(food);
        }
        fd.ListFoodDiary.add(lst);

        // lst is pointed at a new FoodType rather than cleared, so the group already added to
        // ListFoodDiary keeps its own foods.
        lst = new FoodType();
        lst.pkId = 2;
        lst.Name = "Lunch";
        lst.Timer = Utils.getCurrentTimeString();
        lst.ListFood = new ArrayList<Food>();
        for (int i = 0; i < 4; i++) {
            food = new Food();
            food.Name = "Banana " + String.valueOf(i);
            food.Carbs = (i * 1.27);
            food.Fat = (i * 0.2);
            food.key = i;
            lst.ListFood.add(food);
        }
        fd.ListFoodDiary.add(lst);

        lst = new FoodType();
        lst.pkId = 3;
        lst.Name = "Dinner";
        lst.Timer = Utils.getCurrentTimeString();
        lst.ListFood = new ArrayList<Food>();
        for (int i = 0; i < 4; i++) {
            food = new Food();
            food.Name = "Dal " + String.valueOf(i);
            food.Carbs = (i * 1.27);
            food.Fat = (i * 0.2);
            food.key = i;
            lst.ListFood.add(food);
        }
        fd.ListFoodDiary.add(lst);
        return fd;
    }
}

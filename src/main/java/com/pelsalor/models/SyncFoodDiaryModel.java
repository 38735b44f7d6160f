/*
 * Carries one food-diary payload as text with a long created date. setData and getData write and
 * read the text field.
 */
package com.pelsalor.models;

public class SyncFoodDiaryModel {
    String _FoodData;
    long _CreatedDate;

    public void setData(String FoodData) {
        this._FoodData =FoodData;
    }

    public String getData() {
        return this._FoodData;
    }

    public void setCreatedDate(long CreatedDate) {
        this._CreatedDate =CreatedDate;
    }

    public long getCreatedDate() {
        return this._CreatedDate;
    }
}

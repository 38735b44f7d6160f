/*
 * Holds a category name and an int online id. getfkOnlineId widens the stored int to long on
 * return.
 */
package com.pelsalor.models;

public class OnlineFoodCategoryModel {
    String _CategoryName;
    int _fkOnlineId;

    public void setCategoryName(String CategoryName) {
        this._CategoryName = CategoryName;
    }

    public String getCategoryName() {
        return this._CategoryName;
    }

    public void setfkOnlineId(int fkOnlineId) {
        this._fkOnlineId = fkOnlineId;
    }

    public long getfkOnlineId() {
        return this._fkOnlineId;
    }

}

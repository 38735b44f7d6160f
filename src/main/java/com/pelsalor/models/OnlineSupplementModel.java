/*
 * Holds a supplement name and the int id of its online supplement category, each set and read
 * through plain accessors.
 */
package com.pelsalor.models;

public class OnlineSupplementModel {
    String _SupplementName;
    int _fkOnlineSupplementCategoryId;

    public void setSupplementName(String SupplementName) {
        this._SupplementName = SupplementName;
    }
    public String getSupplementName(){
        return this._SupplementName;
    }
    public void setfkOnlineSupplementCategoryId(int fkOnlineSupplementCategoryId) {
        this._fkOnlineSupplementCategoryId = fkOnlineSupplementCategoryId;
    }

    /**
     * The field is an int, so the long returned here always lies within the int range.
     */
    public long getfkOnlineSupplementCategoryId() {
        return this._fkOnlineSupplementCategoryId;
    }


}

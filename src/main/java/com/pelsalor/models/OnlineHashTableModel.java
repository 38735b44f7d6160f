/*
 * Pairs a table name with an int hash value, each read and written through plain accessors.
 */
package com.pelsalor.models;

public class OnlineHashTableModel {
    int _HashValue;
    String _tblName;

    public void setTblName(String tblName) {
        this._tblName = tblName;
    }

    public String getTblName() {
        return this._tblName;
    }

    public void setHashValue(int HashValue) {
        this._HashValue = HashValue;
    }
    public int getHashValue() {
        return this._HashValue;
    }


}

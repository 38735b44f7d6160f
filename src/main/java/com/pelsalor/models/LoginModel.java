/*
 * Holds a user name and password given to the constructor, with getters and no setters.
 */
package com.pelsalor.models;

public class LoginModel {
    String _userName;
    String _pwd;

    public LoginModel(String userName, String pwd){
        this._userName=userName;
        this._pwd=pwd;
    }

    public String getUserName() {
        return _userName;
    }

    public String getPwd() {
        return _pwd;
    }
}

/*
 * Holds a user's profile and stores most measurements as text, converting them when read. Weight,
 * ModifiedWeight and the two height parts are parsed by their getters. A setter therefore accepts
 * any text, but the matching numeric getter throws on null or non-numeric input. Wakeup and sleep
 * time strings are turned into ints through Utils.getTimeInMillis. Name, UserName, Password,
 * Address, DOB, CellPhone and both emails start as empty strings; the other reference fields start
 * null.
 */
package com.pelsalor.models;

import com.pelsalor.utils.UserType;
import com.pelsalor.utils.Utils;

public class NutritionUser {

    private int pkUserId;

    private String AuthId;

    private String AuthName;

    /**
     * The fields initialized to "" here and below let their getters return "" instead of null
     * before any setter runs.
     */
    private String Name = "";

    /**
     * Height is kept as two text parts, feet and inches. getHeight joins them, and separate
     * getters parse each part.
     */
    private String Height_Ft;

    private String Height_In;

    private String Weight;

    private String ModifiedWeight;

    private String UserName = "";

    private String Password = "";

    private String Address = "";

    private String DOB = "";

    private String CellPhone = "";

    private String PersonalEmail = "";

    private String WorkEmail = "";

    private int ActivityDate;

    private String AccessToken;

    private int CreatedDate;

    private int Meals;

    private int ModifiedDate;

    private int Gender;

    private String WakeupTime;

    private String SleepTime;

    private UserType UserType;

    public void setWakeupTime(String _WakeupTime) {
        this.WakeupTime = _WakeupTime;
    }

    public String getWakeupTime() {
        return this.WakeupTime;
    }

    /**
     * Converts the stored wakeup text with Utils.getTimeInMillis each call, so the result depends
     * entirely on how that helper reads the string.
     */
    public int getWakeupTimeInt() {
        return Utils.getTimeInMillis(this.WakeupTime);
    }

    public void setSleepTime(String _SleepTime) {
        this.SleepTime = _SleepTime;
    }

    public String getSleepTime() {
        return this.SleepTime;
    }

    /**
     * Applies the same Utils.getTimeInMillis conversion as getWakeupTimeInt, to SleepTime.
     */
    public int getSleepTimeInt() {
        return Utils.getTimeInMillis(this.SleepTime);
    }

    public void setGender(int _Gender) {
        this.Gender = _Gender;
    }

    public int getGender() {
        return this.Gender;
    }

    public void setModifiedDate(int _ModifiedDate) {
        this.ModifiedDate = _ModifiedDate;
    }

    public int getModifiedDate() {
        return this.ModifiedDate;
    }

    public void setMeals(int _Meals) {
        this.Meals = _Meals;
    }

    public int getMeals() {
        return this.Meals;
    }

    public void setCreatedDate(int _CreatedDate) {
        this.CreatedDate = _CreatedDate;
    }

    public int getCreatedDate() {
        return this.CreatedDate;
    }

    public void setAccessToken(String _AccessToken) {
        this.AccessToken = _AccessToken;
    }

    public String getAccessToken() {
        return this.AccessToken;
    }

    public void setActivityDate(int _ActivityDate) {
        this.ActivityDate = _ActivityDate;
    }

    public int getActivityDate() {
        return this.ActivityDate;
    }

    public void setModifiedWeight(String _ModifiedWeight) {
        this.ModifiedWeight = _ModifiedWeight;
    }

    /**
     * Returns a boxed Float parsed on each call. Float.parseFloat throws NumberFormatException for
     * non-numeric text and NullPointerException if ModifiedWeight was never set.
     */
    public Float getModifiedWeight() {
        return Float.parseFloat(this.ModifiedWeight);
    }

    public void setWeight(String _Weight) {
        this.Weight = _Weight;
    }

    /**
     * Parses Weight on every call, so "72.5" gives 72.5f. Use getWeightString for the raw text,
     * which never parses and so cannot throw.
     */
    public float getWeight() {
        return Float.parseFloat(this.Weight);
    }

    public String getWeightString(){
        return Weight;
    }

    public void setHeight_In(String _Height_In) {
        this.Height_In = _Height_In;
    }

    /**
     * Empty text (inches left blank) is 0; Integer.parseInt throws on null or non-numeric text.
     */
    public int getHeight_In() {
        return this.Height_In.isEmpty() ? 0 : Integer.parseInt(this.Height_In);
    }

    public void setHeight_Ft(String _Height_Ft) {
        this.Height_Ft = _Height_Ft;
    }

    /**
     * Unlike getHeight_In, empty text is not mapped to 0 here, so an empty or null feet value
     * makes Integer.parseInt throw NumberFormatException.
     */
    public int getHeight_Ft() {
        return Integer.parseInt(this.Height_Ft);
    }

    /**
     * Concatenates the raw text parts, so "5" and "11" give "5-11". Nothing is parsed here, and a
     * part that was never set appears as "null".
     */
    public String getHeight() {
        return Height_Ft+"-"+Height_In;
    }

    public void setWorkEmail(String _WorkEmail) {
        this.WorkEmail = _WorkEmail;
    }

    public String getWorkEmail() {
        return this.WorkEmail;
    }

    public void setPersonalEmail(String _PersonalEmail) {
        this.PersonalEmail = _PersonalEmail;
    }

    public String getPersonalEmail() {
        return this.PersonalEmail;
    }

    public void setCellPhone(String _CellPhone) {
        this.CellPhone = _CellPhone;
    }

    public String getCellPhone() {
        return this.CellPhone;
    }

    public void setAddress(String _Address) {
        this.Address = _Address;
    }

    public String getAddress() {
        return "";
    }

    public void setDOB(String DOB) {
        this.DOB = DOB;
    }

    public String getDOB() {
        return DOB;
    }

    public void setPassword(String _Password) {
        this.Password = _Password;
    }

    public String getPassword() {
        return this.Password;
    }

    public void setUserName(String _UserName) {
        this.UserName = _UserName;
    }

    public String getUserName() {
        return this.UserName;
    }

    public void setName(String _Name) {
        this.Name = _Name;
    }

    public String getName() {
        return this.Name;
    }

    public void setpkUserId(int _pkUserId) {
        this.pkUserId = _pkUserId;
    }

    public int getpkUserId() {
        return this.pkUserId;
    }

    public void setUserType(UserType _userType) {
        this.UserType = _userType;
    }

    public UserType getUserType() {
        return this.UserType;
    }

    public void setAuthId(String _AuthId) {
        this.AuthId = _AuthId;
    }

    public void setAuthName(String _AuthName) {
        this.AuthName = _AuthName;
    }

    public String getAuthId() {
        return this.AuthId;
    }

    public String getAuthName() {
        return this.AuthName;
    }
}

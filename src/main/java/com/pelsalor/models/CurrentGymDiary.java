/*
 * Holds an integer id, a long created date and one GymDiary.
 */
package com.pelsalor.models;

public class CurrentGymDiary {
    public int pkId ;
    public long createdDate;
    public GymDiary gymDiary;

}

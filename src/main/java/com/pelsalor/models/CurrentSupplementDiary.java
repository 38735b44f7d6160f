/*
 * Holds a SupplementDiary with a long created date and an id that starts at -1.
 */
package com.pelsalor.models;

public class CurrentSupplementDiary {
    public int pkId = -1;
    public long createdDate;

    public SupplementDiary supplementDiary;
}

/*
 * Holds a UserId attribute and a ListGymDiary element list of Gym entries.
 */
package com.pelsalor.models;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class GymDiary {

    @Attribute
    public int UserId;

    @ElementList(name = "ListGymDiary")
    public ArrayList<Gym> ListGymDiary;
}

/*
 * One meal group of a FoodDiary, such as Data's Breakfast. It holds a time string and a
 * water-intake flag, and its foods are serialized as a ListFood element list.
 */
package com.pelsalor.models;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class FoodType {
    @Attribute
    public int pkId;

    @Attribute
    public String Name;

    @Attribute
    public String Timer;

    @Attribute(name = "IsWaterIntake")
    public boolean IsWaterIntake;

    @ElementList(name = "ListFood")
    public ArrayList<Food> ListFood;

}

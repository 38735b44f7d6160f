/*
 * XML root for one user's food diary: a UserId attribute plus a ListFoodDiary element list of
 * FoodType groups.
 */
package com.pelsalor.models;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class FoodDiary {

    @Attribute
    public int UserId;

    @ElementList(name = "ListFoodDiary")
    public ArrayList<FoodType> ListFoodDiary;


}

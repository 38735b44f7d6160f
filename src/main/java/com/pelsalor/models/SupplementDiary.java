/*
 * Holds a UserId attribute and a ListSupplementDiary element list of Supplement entries.
 */
package com.pelsalor.models;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class SupplementDiary {
    @Attribute
    public int UserId;

    @ElementList(name = "ListSupplementDiary")
    public ArrayList<Supplement> ListSupplementDiary;
}

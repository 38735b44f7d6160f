/*
 * Holds a UserId attribute and a ListPrescriptionDiary element list of Prescription entries.
 */
package com.pelsalor.models;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class PrescriptionDiary {

    @Attribute
    public int UserId;

    @ElementList(name = "ListPrescriptionDiary")
    public ArrayList<Prescription> ListPrescriptionDiary;

}

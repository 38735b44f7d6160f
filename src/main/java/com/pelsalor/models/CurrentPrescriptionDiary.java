/*
 * Holds an integer id, a long created date and one PrescriptionDiary.
 */
package com.pelsalor.models;

public class CurrentPrescriptionDiary {
    public int pkId;
    public long createdDate;

    public PrescriptionDiary prescriptionDiary;
}

/*
 * Plain holder for an int id, a text payload and a created-date string.
 */
package com.pelsalor.models;

public class SyncModel {
    public int pkId;
    public String Data;
    public String CreatedDate;

}

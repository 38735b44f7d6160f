/*
 * Describes one weekday entry with a timer string. fkId, Name and Timer are XML attributes, while
 * IsSelected carries no annotation. Prescription and Supplement compare Name with a weekday name,
 * ignoring case, to pick a Timer.
 */
package com.pelsalor.models;

import org.simpleframework.xml.Attribute;

public class Day {

    @Attribute
    public int fkId;

    @Attribute
    public String Name;

    @Attribute
    public String Timer;

    public boolean IsSelected;

    public void setName(String _Name) {
        this.Name = _Name;
    }

    public String getName() {
        return this.Name;
    }

    public void setTimer(String _Timer) {
        this.Timer = _Timer;
    }

    public String getTimer() {
        return this.Timer;
    }

    public void setIsSelected(boolean _IsSelected) {
        this.IsSelected = _IsSelected;
    }

    public boolean getIsSelected() {
        return this.IsSelected;
    }
}

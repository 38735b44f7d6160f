/*
 * XML root element with timer, day and id attributes for one gym entry.
 */
package com.pelsalor.models;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root
public class Gym {

    @Attribute
    public String Timer;

    @Attribute
    public String Day;

    @Attribute
    public int pkId;
}

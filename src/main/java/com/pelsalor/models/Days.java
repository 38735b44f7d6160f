/*
 * XML root element carrying an integer Key and a Name as attributes.
 */
package com.pelsalor.models;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root
public class Days {

    @Attribute
    public int Key;

    @Attribute
    public String Name;
}

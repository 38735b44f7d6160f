/*
 * One food entry as an XML root element. Its key, category key, name, carbs, fat, pro and serves
 * are all attributes.
 */
package com.pelsalor.models;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root
public class Food {

    @Attribute
    public int key;

    @Attribute
    public int fkFoodTypeKey;

    @Attribute
    public String Name;

    @Attribute
    public double Carbs;

    @Attribute
    public double Fat;

    @Attribute
    public double Pro;

    @Attribute
    public double Serves;
}

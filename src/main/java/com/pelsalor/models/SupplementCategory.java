/*
 * Plain holder pairing an integer id with a supplement category name.
 */
package com.pelsalor.models;

public class SupplementCategory {

	public int pkId;
	public String SupplementCategoryName;

}

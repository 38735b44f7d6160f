/*
 * Orders supplements by descending pkId: 7 sorts before 3, and equal ids compare as 0.
 */
package com.beldanex.MyNR;

import com.pelsalor.models.Supplement;

import java.util.Comparator;

public class compSupplement implements Comparator<Supplement> {

	@Override
	public int compare(Supplement o1, Supplement o2) {
		return o1.pkId > o2.pkId ? -1 : o1.pkId == o2.pkId ? 0 : 1;
	}

}

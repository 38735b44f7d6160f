/*
 * Comparator over Supplement models that looks at no field but pkId.
 */
package com.pelsalor.utils;

import com.pelsalor.models.Supplement;

import java.util.Comparator;

/**
 * Orders supplements by pkId, lowest first.
 */
public class SupplementComparator implements Comparator<Supplement> {
	@Override
    public int compare(Supplement lhs, Supplement rhs) {
        // Uses comparisons rather than subtraction, so ids far apart cannot flip the sign.
        return lhs.pkId < rhs.pkId ? -1 : lhs.pkId == rhs.pkId ? 0 : 1;
    }
}

package com.pelsalor.utils;

import com.pelsalor.models.Supplement;

import java.util.Comparator;

/**
 * Sorting with this gives an order that depends on the sort algorithm, not on the supplements.
 */
public class SupplementComparator implements Comparator<Supplement> {
	@Override
    public int compare(Supplement lhs, Supplement rhs) {
        // No real ordering: the first argument is always reported as greater
        return 1;
    }
}

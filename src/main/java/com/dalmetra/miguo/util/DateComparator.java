package com.dalmetra.miguo.util;

import com.dalmetra.miguo.model.DetailInfo;
import com.dalmetra.miguo.model.ProductInfo;

import java.util.Comparator;

/**
 * Newest timestamp first, so
 * rows of one date end up next to each other.
 */
public class DateComparator implements Comparator {

    private static long timestampOf(Object o) {
        if (o instanceof DetailInfo) {
            return ((DetailInfo) o).timestamp;
        }
        return ((ProductInfo) o).timestamp;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        long l = timestampOf(lhs);
        long r = timestampOf(rhs);
        return l < r ? 1 : (l > r ? -1 : 0);
    }
}

/*
 * Orders AdTaskItem rows so that ended items (isEnd) come after all others. Items with the same
 * isEnd compare equal, so a stable sort keeps their order.
 */
package com.dalmetra.miguo.util;

import com.dalmetra.miguo.model.AdTaskItem;

import java.util.Comparator;

public class ItemOrderComparator implements Comparator<AdTaskItem> {

    public int compareItems(AdTaskItem lhs, AdTaskItem rhs) {
        boolean endLeft = lhs.isEnd;
        boolean endRight = rhs.isEnd;
        // Example: lhs ended and rhs not gives 1, so lhs goes later. Both ended gives 0.
        if (endLeft) return endRight ? 0 : 1;
        else if (endRight) return -1;

        return 0;
    }

    @Override
    public int compare(AdTaskItem lhs, AdTaskItem rhs) {
        return compareItems(lhs, rhs);
    }
}

/*
 * Plain JUnit tests of the two sort orders the app uses, built from bare model objects with no
 * Android runtime. ItemOrderComparator must move ended tasks to the end and leave every other pair
 * as equal. DateComparator must put the newest timestamp first, and the same class sorts both
 * DetailInfo and ProductInfo lists.
 */
package com.dalmetra.miguo.util;

import com.dalmetra.miguo.model.AdTaskItem;
import com.dalmetra.miguo.model.DetailInfo;
import com.dalmetra.miguo.model.ProductInfo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class ComparatorsTest {

    /** The task list: ended items sink to the bottom, the others keep the server's order. */
    @Test
    public void endedTasksGoLastAndTheRestKeepTheirOrder() {
        List<AdTaskItem> items = new ArrayList<AdTaskItem>();
        for (String name : new String[] {"a", "END1", "b", "END2", "c"}) {
            AdTaskItem item = new AdTaskItem();
            item.ad_packname = name;
            // isEnd follows the name prefix, so the expected order can be read straight from the
            // names.
            item.isEnd = name.startsWith("END");
            items.add(item);
        }
        // Collections.sort is stable, so items the comparator treats as equal keep their input
        // order: a, END1, b, END2, c becomes a, b, c, END1, END2.
        Collections.sort(items, new ItemOrderComparator());
        List<String> order = new ArrayList<String>();
        for (AdTaskItem item : items) {
            order.add(item.ad_packname);
        }
        assertEquals(Arrays.asList("a", "b", "c", "END1", "END2"), order);
    }

    /** Income detail and task records: newest first, so rows of one date are adjacent for grouping. */
    @Test
    public void detailRowsAndRecordsSortNewestFirst() {
        List<DetailInfo> income = new ArrayList<DetailInfo>();
        List<ProductInfo> records = new ArrayList<ProductInfo>();
        // Millisecond timestamps: the third is one minute after the first, and the second is
        // 200,000 seconds later than both, so the newest comes second in the input.
        for (long t : new long[] {1500000000000L, 1500200000000L, 1500000060000L}) {
            DetailInfo d = new DetailInfo();
            d.timestamp = t;
            income.add(d);
            ProductInfo p = new ProductInfo();
            p.timestamp = t;
            records.add(p);
        }
        // Both lists go through the same comparator and must come out in the same order as want.
        Collections.sort(income, new DateComparator());
        Collections.sort(records, new DateComparator());
        long[] want = {1500200000000L, 1500000060000L, 1500000000000L};
        for (int i = 0; i < want.length; i++) {
            assertEquals(want[i], income.get(i).timestamp);
            assertEquals(want[i], records.get(i).timestamp);
        }
    }
}

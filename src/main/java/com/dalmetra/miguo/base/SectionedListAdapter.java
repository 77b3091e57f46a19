/*
 * Flattens a two-level data set of sections and their children into the single position range a
 * BaseAdapter serves, with one header row leading each section. Subclasses supply only the counts,
 * views, items and ids for each (section, item) pair. Each position-based adapter call is turned
 * into that pair by walking the sections and summing their sizes plus one for the header. The
 * section count, the section sizes and the position-to-index results are cached lazily. They stay
 * valid until notifyDataSetChanged or notifyDataSetInvalidated clears them, so subclasses must
 * call one of these whenever their counts change.
 */
package com.dalmetra.miguo.base;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalmetra.miguo.view.PinnedHeaderListView;

/**
 * 分组ListView适配器，目的是实现带sectionHeader的分组列表；
 * sectionHeader相关接口来自PinnedHeaderListView.SectionHeaderAdapter，其包括：header的view，type和position；
 * 因此本类进行了getViewTypeCount，getItemViewType等操作。
 *
 * 基本概念：
 * 1. section header的数量由computeSectionCount定义；child的数量由computeItemCount定义；
 * 2. section index指header的index，不包括child；item index指每个header下面child的index；
 * 3. 每个section的第一个位置是header，其item index为-1；
 */
public abstract class SectionedListAdapter extends BaseAdapter implements
        PinnedHeaderListView.SectionHeaderAdapter {

    /**
     * Header types follow the child types: with both static types left at 0, getItemViewType
     * gives headers 1 + 0 = 1 and children 0, which stays below getViewTypeCount() of 2.
     */
    private static int headerViewType;
    private static int childViewType;

    /**
     * Keyed by flat list position; holds the section that position falls in.
     */
    private SparseArray<Integer> sectionIndexCache = new SparseArray<Integer>();
    /**
     * Keyed by flat list position; holds the child index within its section, which is -1 for a
     * header.
     */
    private SparseArray<Integer> itemIndexCache = new SparseArray<Integer>();
    /**
     * Keyed by section index; holds computeItemCount for that section.
     */
    private SparseArray<Integer> sectionSizeCache = new SparseArray<Integer>();

    /**
     * -1 marks a value not yet computed; 0 is a valid cached result for an empty adapter.
     */
    private int cachedCount = -1;
    private int cachedSectionCount = -1;

    @Override
    public void notifyDataSetChanged() {
        // All caches are dropped before the base notification, so the list's following getCount
        // and getView calls recompute from the new data.
        sectionIndexCache.clear();
        itemIndexCache.clear();
        sectionSizeCache.clear();

        cachedCount = -1;
        cachedSectionCount = -1;

        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        // Same reset as in notifyDataSetChanged, done before the base notification for the same
        // reason.
        sectionIndexCache.clear();
        itemIndexCache.clear();
        sectionSizeCache.clear();

        cachedCount = -1;
        cachedSectionCount = -1;

        super.notifyDataSetInvalidated();
    }

    /**
     * 如果没有进行过初始化，则按照如下方式初始化（其中的1为每个header的大小）
     */
    @Override
    public final int getCount() {
        int count = 0;
        // Each section takes its child count plus one header row; for example, section sizes 2 and
        // 3 give (2+1)+(3+1) = 7 positions.
        if (cachedCount < 0) {
            for (int i = 0; i < getSectionCount(); i++) {
                count += getSectionSize(i) + 1;
            }
            cachedCount = count;
            return count;
        } else {
            return cachedCount;
        }
    }

    @Override
    public final Object getItem(int position) {
        // At a header position the item index is -1, so getChild and getChildId must accept -1.
        return getChild(getSectionIndex(position), getItemIndex(position));
    }

    @Override
    public final long getItemId(int position) {
        return getChildId(getSectionIndex(position), getItemIndex(position));
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Headers go to getSectionView with only the section index; children get both indexes.
        return isHeaderPosition(position) ? getSectionView(getSectionIndex(position),
                convertView, parent) : getChildView(getSectionIndex(position),
                getItemIndex(position), convertView, parent);
    }

    @Override
    public final int getItemViewType(int position) {
        // Header types are shifted past the child types, so a subclass must keep child types in
        // [0, getChildViewTypeCount()) and header types in [0, getHeaderViewTypeCount()) for every
        // result to stay below getViewTypeCount().
        return isHeaderPosition(position) ? getChildViewTypeCount()
                + getHeaderViewType(getSectionIndex(position))
                : getChildViewType(getSectionIndex(position),
                getItemIndex(position));
    }

    /**
     * The number of view types should be both header and child.
     */
    @Override
    public final int getViewTypeCount() {
        return getHeaderViewTypeCount() + getChildViewTypeCount();
    }

    /**
     * 通过item index参数获得section index（即header index），比如（0，0）（0，1）分别返回0。
     */
    @Override
    public final int getSectionIndex(int itemIndex) {
    	// Despite its name, the parameter is a flat list position.
    	Integer value = sectionIndexCache.get(itemIndex);
        if (value == null) {
            int i = 0;
            int sum = 0;
            // Scans the sections in order, with sum being the position of section i's header. With
            // sizes 2 and 3, position 5 misses [0,3), falls in [3,7), and yields section 1.
            while (i < getSectionCount()) {
                final int size = getSectionSize(i) + 1;
                if (itemIndex >= sum && itemIndex < sum + size) {
                    sectionIndexCache.put(itemIndex, i);
                    return i;
                }
                i += 1;
                sum += size;
            }
        } else {
            return value.intValue();
        }

        // Reached for a position at or past the end of the list; this 0 is not cached.
        return 0;
    }

    /*
     返回position在所属section内的child索引，header位置返回-1。
     */
    public int getItemIndex(int position) {
        Integer value = itemIndexCache.get(position);
        if (value == null) {
            int i = 0;
            int sum = 0;
            while (i < getSectionCount()) {
                final int size = getSectionSize(i) + 1;
                if (position >= sum && position < sum + size) {
                    // Subtracting the header row makes the header -1 and the first child 0; with
                    // sizes 2 and 3, position 3 gives 3-3-1 = -1 and position 5 gives 5-3-1 = 1.
                    final int result = position - sum - 1;
                    itemIndexCache.put(position, result);
                    return result;
                }
                i += 1;
                sum += size;
            }
        } else {
            return value.intValue();
        }

        // Out-of-range positions end here, and the result is not cached.
        return 0;
    }

    /**
     * 参数为item的index，返回true是该item为header
     */
    @Override
    public final boolean isHeaderPosition(int position) {
        boolean isHeader = false;

        int i = 0;
        int sum = 0;
        // Not cached; walks the header positions until one equals position or passes it. With
        // sizes 2 and 3 the headers sit at 0 and 3, so 3 is a header and 4 is not, and a position
        // beyond the last header leaves the loop as false.
        while (i < getSectionCount()) {
            if (position == sum) {
                isHeader = true;
                break;
            }
            if (position < sum) {
                isHeader = false;
                break;
            }
            i += 1;
            // i has already advanced, so i - 1 is the section whose rows sum is skipping over.
            sum += getSectionSize(i - 1) + 1;
        }

        return isHeader;
    }

    /**
     * Return the view type of the child item specified in sectionIndex and
     * itemIndex.
     */
    public int getChildViewType(int sectionIndex, int itemIndex) {
        return childViewType;
    }

    /**
     * Return the number of header view type.
     */
    public int getHeaderViewTypeCount() {
        return 1;
    }

    /**
     * Return the view type of the header item specified int argument.
     */
    @Override
    public int getHeaderViewType(int sectionIndex) {
        return headerViewType;
    }

    /**
     * Return the number of child view type.
     */
    public int getChildViewTypeCount() {
        return 1;
    }

    private int getSectionSize(int section) {
        int size = 0;
        Integer value = sectionSizeCache.get(section);
        if (value != null) {
            size = value.intValue();
        } else {
            // Computed once per section until the next notify call clears the cache.
            size = computeItemCount(section);
            sectionSizeCache.put(section, size);
        }
        return size;
    }

    private int getSectionCount() {
        int count = 0;
        if (cachedSectionCount >= 0) {
            count = cachedSectionCount;
        } else {
            // The section count is computed once per data set.
            cachedSectionCount = computeSectionCount();
            count = cachedSectionCount;
        }
        return count;
    }

    /**
     * Return the number of headers.
     */
    public abstract int computeSectionCount();

    /**
     * Number of child rows in a section, not counting its header.
     */
    public abstract int computeItemCount(int section);

    /**
     * Called only for child positions, so item is never -1 here.
     */
    public abstract View getChildView(int section, int item,
                                      View convertView, ViewGroup parent);

    @Override
    public abstract View getSectionView(int section, View convertView,
                                        ViewGroup parent);

    public abstract Object getChild(int section, int item);

    public abstract long getChildId(int section, int item);

}

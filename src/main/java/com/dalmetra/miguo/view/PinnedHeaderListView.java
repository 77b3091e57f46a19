/*
 * Pins a copy of the first visible row's section header over the top of the list and reports when
 * the last row comes into view. Both happen in onScroll, which the list registers on itself: it
 * rebuilds and measures the header only when the section changes, works out how far the next
 * header pushes it up, and invalidates; dispatchDraw then paints it over the rows.
 */
package com.dalmetra.miguo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose adapter is a SectionHeaderAdapter (see
 * base.SectionedListAdapter). The header of the section at the top stays drawn over the list and
 * is pushed up by the next header. Scrolling to the last row calls the OnLoadMoreListener.
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * The adapter must implement this besides ListAdapter; positions here exclude header views
     * added to the list, and getCount bounds them.
     */
    public interface SectionHeaderAdapter {
        boolean isHeaderPosition(int position);

        int getSectionIndex(int position);

        View getSectionView(int section, View convertView, ViewGroup parent);

        int getHeaderViewType(int section);

        int getCount();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private SectionHeaderAdapter sectionAdapter;
    private OnLoadMoreListener loadMoreListener;
    private View pinnedHeader;
    private int pinnedSection = -1;
    /**
     * Zero or negative: how many pixels the pinned header is drawn above the top edge.
     */
    private float headerOffset;

    public PinnedHeaderListView(Context context) {
        super(context);
        // The list listens to its own scrolling; an outside setOnScrollListener call replaces this
        // listener and stops both pinning and load-more.
        super.setOnScrollListener(this);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        pinnedHeader = null;
        pinnedSection = -1;
        // Any other adapter leaves sectionAdapter null, which makes onScroll clear the pin.
        sectionAdapter = adapter instanceof SectionHeaderAdapter ? (SectionHeaderAdapter) adapter : null;
        super.setAdapter(adapter);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Runs on every scroll callback while the last row is visible, so the listener may be
        // called many times and must guard against repeats itself.
        if (loadMoreListener != null && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loadMoreListener.onLoadMore();
        }

        // Converts to an adapter position: with 2 header views and firstVisibleItem 5 this is 3;
        // while a header view is first it is negative and nothing is pinned.
        int position = firstVisibleItem - getHeaderViewsCount();
        if (sectionAdapter == null || position < 0 || position >= sectionAdapter.getCount()) {
            pinnedHeader = null;
            pinnedSection = -1;
            return;
        }
        int section = sectionAdapter.getSectionIndex(position);
        if (pinnedHeader == null || section != pinnedSection) {
            // A null convertView means a new header view is built each time the section changes.
            pinnedHeader = sectionAdapter.getSectionView(section, null, this);
            pinnedSection = section;
            measureHeader();
        }
        headerOffset = 0;
        // The next section's header pushes the pinned one up as it reaches it.
        for (int i = 1; i < visibleItemCount; i++) {
            int next = position + i;
            if (next >= sectionAdapter.getCount()) {
                break;
            }
            if (sectionAdapter.isHeaderPosition(next)) {
                View child = getChildAt(i);
                // Example: a header 40 px tall and a next header whose top is at 25 give an offset
                // of -15, so the pinned one is drawn 15 px higher.
                if (child != null && child.getTop() < pinnedHeader.getMeasuredHeight()) {
                    headerOffset = child.getTop() - pinnedHeader.getMeasuredHeight();
                }
                break;
            }
        }
        invalidate();
    }

    private void measureHeader() {
        // Width matches the list's inner width; a positive layout height is used exactly,
        // otherwise the header takes its natural height.
        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(),
                MeasureSpec.EXACTLY);
        int heightSpec;
        ViewGroup.LayoutParams lp = pinnedHeader.getLayoutParams();
        if (lp != null && lp.height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        pinnedHeader.measure(widthSpec, heightSpec);
        pinnedHeader.layout(0, 0, pinnedHeader.getMeasuredWidth(), pinnedHeader.getMeasuredHeight());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pinnedHeader != null) {
            int save = canvas.save();
            // Drawn after the rows so it covers them, shifted by the left padding and the push-up
            // offset.
            canvas.translate(getPaddingLeft(), headerOffset);
            pinnedHeader.draw(canvas);
            canvas.restoreToCount(save);
        }
    }
}

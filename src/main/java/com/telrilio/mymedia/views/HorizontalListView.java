/*
 * Lays out the adapter's rows side by side, shifted by scrollOffset, which drags move directly and
 * flings move through a Scroller stepped once per frame. Each layout measures item 0 once to get
 * itemWidth and derives the visible position range from the offset and that width. Rows that left
 * the range are detached into a recycle list and handed back to the adapter as convertView.
 * Adapter changes drop all rows and the width, so the next layout starts over, and taps map an x
 * coordinate back to a visible position.
 */
package com.telrilio.mymedia.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the adapter's items in one row that scrolls and flings sideways. Only the visible items
 * have views; the rows are taken to be as wide as the first one.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    /**
     * Pixels from the left edge of item 0 to the left edge of the view; onLayout keeps it within
     * 0..maxOffset().
     */
    private int scrollOffset;
    /**
     * Width of item 0. Zero means it is not yet measured and makes the next layout measure it
     * again.
     */
    private int itemWidth;
    private final SparseArray<View> visible = new SparseArray<>();
    private final List<View> recycled = new ArrayList<>();
    private final Scroller scroller;
    private final GestureDetector gestures;

    /**
     * Data changes keep scrollOffset but drop every row and the width, so the next layout measures
     * afresh and clamps the old offset to the new count.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            clearViews();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    private final Runnable flingStep = new Runnable() {
        @Override
        public void run() {
            // Reposts itself each frame until the Scroller finishes; onDown and setAdapter stop it
            // with forceFinished.
            if (scroller.computeScrollOffset()) {
                scrollOffset = scroller.getCurrX();
                requestLayout();
                post(this);
            }
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, which raises the offset and
                // shifts the rows left.
                scrollOffset += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated because a leftward fling has a negative velocityX and must
                // raise the offset; the Scroller keeps the result within 0..maxOffset().
                scroller.fling(scrollOffset, 0, (int) -velocityX, 0, 0, maxOffset(), 0, 0);
                post(flingStep);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                int position = positionAt(e.getX());
                if (position >= 0)
                    performItemClick(visible.get(position), position, adapter.getItemId(position));
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                int position = positionAt(e.getX());
                if (position >= 0 && getOnItemLongClickListener() != null)
                    getOnItemLongClickListener().onItemLongClick(HorizontalListView.this,
                            visible.get(position), position, adapter.getItemId(position));
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    /** Shows a new adapter (or the same one again) from its first item. */
    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null)
            this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        if (adapter != null)
            adapter.registerDataSetObserver(observer);
        scroller.forceFinished(true);
        scrollOffset = 0;
        clearViews();
        // Recycled views of the previous adapter are dropped so they are never passed as
        // convertView to the new one.
        recycled.clear();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /** Scrolls the item at position to the left edge. */
    @Override
    public void setSelection(int position) {
        // Before the first layout itemWidth is 0, so this yields 0; an offset that is too large is
        // clamped at the next layout.
        scrollOffset = position * itemWidth;
        requestLayout();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Rows with their own clickable views still scroll the strip
        boolean handled = gestures.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev) | handled;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int count = adapter == null ? 0 : adapter.getCount();
        if (count == 0) {
            clearViews();
            return;
        }
        int height = bottom - top;
        // Item 0 is built only to read its width, which is at least 1 so the divisions below never
        // divide by zero. It is then detached and parked in recycled so the loop below can reuse
        // it.
        if (itemWidth <= 0) {
            View first = obtainView(0, height);
            itemWidth = Math.max(1, first.getMeasuredWidth());
            recycled.add(first);
            removeViewInLayout(first);
            visible.remove(0);
        }
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxOffset()));
        int firstPosition = scrollOffset / itemWidth;
        // Example: 10 rows 100 px wide in a 350 px view give maxOffset 650. At offset 120 the
        // first position is 1 and the last is min(9, 469 / 100) = 4.
        int lastPosition = Math.min(count - 1, (scrollOffset + getWidth() - 1) / itemWidth);
        // The loop runs backwards because removeAt shifts the entries after the removed one.
        for (int i = visible.size() - 1; i >= 0; i--) {
            int position = visible.keyAt(i);
            if (position < firstPosition || position > lastPosition) {
                View view = visible.valueAt(i);
                removeViewInLayout(view);
                recycled.add(view);
                visible.removeAt(i);
            }
        }
        for (int position = firstPosition; position <= lastPosition; position++) {
            View child = visible.get(position);
            if (child == null)
                child = obtainView(position, height);
            // At offset 120, position 1 lands at x = -20, partly off the left edge. Rows are
            // placed by itemWidth but sized by their own measured width.
            int x = position * itemWidth - scrollOffset;
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
        }
        invalidate();
    }

    /** Gets the row for position from the adapter (handing it a recycled one), adds and measures it. */
    private View obtainView(int position, int height) {
        View convert = recycled.isEmpty() ? null : recycled.remove(recycled.size() - 1);
        View child = adapter.getView(position, convert, this);
        LayoutParams params = child.getLayoutParams();
        if (params == null)
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        addViewInLayout(child, -1, params, true);
        child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST), 0, params.width),
                getChildMeasureSpec(MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST), 0, params.height));
        visible.put(position, child);
        return child;
    }

    private void clearViews() {
        for (int i = 0; i < visible.size(); i++)
            recycled.add(visible.valueAt(i));
        visible.clear();
        removeAllViewsInLayout();
        itemWidth = 0;
    }

    private int maxOffset() {
        int count = adapter == null ? 0 : adapter.getCount();
        // Zero when all rows fit, which pins the offset at 0.
        return Math.max(0, count * itemWidth - getWidth());
    }

    /** Position of the visible row under x, or -1. */
    private int positionAt(float x) {
        if (itemWidth <= 0)
            return -1;
        // Offset 120 and a tap at x 50 give position 170 / 100 = 1; a position with no laid-out
        // row returns -1.
        int position = (scrollOffset + (int) x) / itemWidth;
        return visible.get(position) != null ? position : -1;
    }
}

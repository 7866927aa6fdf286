/*
 * Arranges child views in wrapped rows, like words in a paragraph, and outlines each tag in a
 * colour the group holds. onMeasure walks the visible children once to find the wrapped height and
 * the widest row. onLayout repeats the same walk with the final width to place them, so the two
 * must break rows the same way. TagButton is an inner class that reads the group's spacing and
 * brightColor when it pads and draws itself, which is why setting the colour redraws every child.
 */
package com.telrilio.mymedia.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Lays its tags out left to right in rows, starting a new row when the next tag does not fit.
 * Each tag is outlined in the group's bright colour.
 */
public class TagGroup extends ViewGroup {
    private int brightColor;
    /**
     * Eight density-independent pixels, 16 px at density 2. It is the gap between tags and between
     * rows, the tag padding, and, divided by four, the outline width.
     */
    private final int spacing;

    public TagGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) (8 * getResources().getDisplayMetrics().density);
    }

    /** Colour of the tags' outline. */
    public void setBrightColor(int color) {
        brightColor = color;
        // Children keep no copy of the colour; each TagButton reads brightColor in onDraw, so
        // invalidating them is enough.
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).invalidate();
    }

    /** Adds a tag after the others. */
    public void setCustomTag(TagButton tag) {
        addView(tag);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        int right = maxWidth - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0, widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // The x > getPaddingLeft() test keeps the first tag of a row in place even when it is
            // wider than the row, so an oversized tag gets a row of its own instead of an empty
            // row before it. Example at density 1, a 300 px width and no padding: 120 px tags end
            // at 120 and 248, and the third would end at 376, so it starts a second row.
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > right) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth();
            // widest is taken before the trailing spacing is added, so the gap after a row's last
            // tag does not count toward the wrap-content width.
            widest = Math.max(widest, x);
            x += spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // An exact width is kept as given; otherwise the widest row plus the right padding is
        // offered, and resolveSize clips it to an AT_MOST limit.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? maxWidth : widest + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(y + rowHeight + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the width actually given rather than the measure spec, with the same break rule as
        // onMeasure; if the two rules differed, tags could land below the measured height.
        int right = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > right) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }

    /** One tag: its text framed by an outline in the group's bright colour. */
    public class TagButton extends TextView {
        private final Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);

        /** The state 1 is a plain displayed tag, the only kind the app makes. */
        public TagButton(Context context, int state, String text) {
            super(context);
            setText(text);
            setGravity(Gravity.CENTER);
            setPadding(spacing * 2, spacing, spacing * 2, spacing);
            outline.setStyle(Paint.Style.STROKE);
            // spacing / 4 gives a 2 px outline at density 1; onDraw insets the rectangle by half
            // of that so the stroke is not clipped at the view edge.
            outline.setStrokeWidth(spacing / 4f);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            float inset = outline.getStrokeWidth() / 2;
            outline.setColor(brightColor);
            // A corner radius of half the height turns the rectangle into a pill with round ends.
            canvas.drawRoundRect(inset, inset, getWidth() - inset, getHeight() - inset,
                    getHeight() / 2f, getHeight() / 2f, outline);
        }
    }
}

/*
 * Keeps the two selected values as fractions of the absolute range and converts them to T with
 * valueOf and to pixels with toScreen. A touch down picks a thumb, and each down, move and up
 * event moves it through drag, which clamps it against the other thumb and reports the converted
 * values to the listener. The returned type follows absoluteMin's class: Integer and Long are
 * rounded, Float is narrowed, and anything else is returned as Double.
 */
package com.telrilio.mymedia.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Bar with two thumbs that select a range between an absolute minimum and maximum. The selected
 * minimum never passes the selected maximum. Dragging a thumb notifies the listener; the setters
 * do not.
 */
public class RangeSeekBar<T extends Number> extends View {

    /** Told about the selected range while the user drags a thumb. */
    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeChanged(RangeSeekBar<?> bar, T min, T max);
    }

    private final T absoluteMin;
    private final T absoluteMax;
    // Selected values as fractions of the absolute range
    private double normalizedMin = 0d;
    private double normalizedMax = 1d;
    // Thumb being dragged: 0 none, 1 minimum, 2 maximum
    private int pressedThumb;
    private OnRangeSeekBarChangeListener<T> listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Thumb radius is 12 dp in pixels. The track is inset by it at both ends so thumbs at 0 and 1
     * stay inside the view.
     */
    private final float thumbRadius;

    public RangeSeekBar(T absoluteMin, T absoluteMax, Context context) {
        super(context);
        this.absoluteMin = absoluteMin;
        this.absoluteMax = absoluteMax;
        thumbRadius = 12 * getResources().getDisplayMetrics().density;
    }

    /** From a layout: the range is 0 to 100. */
    @SuppressWarnings("unchecked")
    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A bar made from a layout returns Integer values, so it only fits RangeSeekBar<Integer>.
        absoluteMin = (T) Integer.valueOf(0);
        absoluteMax = (T) Integer.valueOf(100);
        thumbRadius = 12 * getResources().getDisplayMetrics().density;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    public T getSelectedMinValue() {
        return valueOf(normalizedMin);
    }

    public T getSelectedMaxValue() {
        return valueOf(normalizedMax);
    }

    public void setSelectedMinValue(T value) {
        // Example: with range 0..100 and maximum 60, setting the minimum to 80 normalizes to 0.8
        // and is clamped to 0.6, so the minimum becomes 60.
        normalizedMin = Math.max(0d, Math.min(normalize(value), normalizedMax));
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        normalizedMax = Math.min(1d, Math.max(normalize(value), normalizedMin));
        invalidate();
    }

    private double normalize(T value) {
        double min = absoluteMin.doubleValue(), max = absoluteMax.doubleValue();
        // Equal bounds would divide by zero, so every value maps to 0 instead.
        return max == min ? 0d : (value.doubleValue() - min) / (max - min);
    }

    @SuppressWarnings("unchecked")
    private T valueOf(double normalized) {
        // Example: range 10..20 at 0.25 gives 12.5, which an Integer bar rounds to 13.
        double v = absoluteMin.doubleValue() + normalized * (absoluteMax.doubleValue() - absoluteMin.doubleValue());
        Number n;
        if (absoluteMin instanceof Integer)
            n = (int) Math.round(v);
        else if (absoluteMin instanceof Long)
            n = Math.round(v);
        else if (absoluteMin instanceof Float)
            n = (float) v;
        else
            n = v;
        return (T) n;
    }

    private float toScreen(double normalized) {
        // Example: width 240 and radius 24 put 0.5 at 24 + 0.5 * 192 = 120.
        return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
    }

    private double toNormalized(float x) {
        double width = getWidth() - 2 * thumbRadius;
        // This is the inverse of toScreen, clamped to 0..1. A view too narrow for the track maps
        // every x to 0.
        return width <= 0 ? 0d : Math.max(0d, Math.min(1d, (x - thumbRadius) / width));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a width limit the bar takes 200 px. The height is three radii unless the parent
        // sets it exactly.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? 200 : MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (thumbRadius * 3);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY)
            height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        float minX = toScreen(normalizedMin), maxX = toScreen(normalizedMax);
        paint.setStrokeWidth(thumbRadius / 3);
        paint.setColor(Color.GRAY);
        canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, paint);
        paint.setColor(Color.rgb(0x33, 0xB5, 0xE5));
        canvas.drawLine(minX, y, maxX, y, paint);
        // The pressed thumb is drawn at full radius and the other at four fifths.
        canvas.drawCircle(minX, y, pressedThumb == 1 ? thumbRadius : thumbRadius * 0.8f, paint);
        canvas.drawCircle(maxX, y, pressedThumb == 2 ? thumbRadius : thumbRadius * 0.8f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // When both thumbs sit at the same spot, a touch left of it takes the minimum and
                // any other touch takes the maximum, so the pair can always be pulled apart. A
                // touch exactly midway between separate thumbs takes the maximum.
                float minX = toScreen(normalizedMin), maxX = toScreen(normalizedMax);
                // The nearer thumb is taken; on a tie, the side of the touch decides
                if (Math.abs(x - minX) < Math.abs(x - maxX) || (minX == maxX && x < minX))
                    pressedThumb = 1;
                else
                    pressedThumb = 2;
                // Keeps scrolling parents from taking over the gesture while a thumb is dragged.
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                drag(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                drag(x);
                return true;
            case MotionEvent.ACTION_UP:
                // The last position is applied before falling through to release the thumb.
                drag(x);
                // fall through
            case MotionEvent.ACTION_CANCEL:
                pressedThumb = 0;
                invalidate();
                return true;
        }
        // Other actions, such as a second pointer, are not handled.
        return false;
    }

    /** Moves the pressed thumb to x, stopping at the other thumb, and tells the listener. */
    private void drag(float x) {
        double value = toNormalized(x);
        if (pressedThumb == 1)
            normalizedMin = Math.min(value, normalizedMax);
        else if (pressedThumb == 2)
            normalizedMax = Math.max(value, normalizedMin);
        else
            return;
        invalidate();
        if (listener != null)
            listener.onRangeChanged(this, getSelectedMinValue(), getSelectedMaxValue());
    }
}

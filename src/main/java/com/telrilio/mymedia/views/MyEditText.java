/*
 * Adds a clear icon to the right end of a text field and empties the text when a touch ends over
 * that icon; the icon is installed once from the constructor.
 */
package com.telrilio.mymedia.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.telrilio.mymedia.R;

public class MyEditText extends EditText {
    /**
     * The icon is loaded when the field is constructed and reused for both drawing and the hit
     * test in the touch listener.
     */
    private Drawable clearIcon = getResources().getDrawable(R.drawable.ic_close_small);


    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);


        initClearIcon();
    }


    void initClearIcon() {
        // setCompoundDrawables draws a drawable at its current bounds, so without this step the
        // icon would have zero size; the left, top and bottom drawables (indices 0, 1, 3) are kept
        // and only the right slot (index 2) is replaced.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        this.setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1],
                clearIcon,
                getCompoundDrawables()[3]);

        // Tapping the right-hand icon clears the text
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final EditText et = MyEditText.this;
                // If the right-hand drawable has been removed since, touches never clear the text.
                if (et.getCompoundDrawables()[2] == null)
                    return false;
                if (event.getAction() != MotionEvent.ACTION_UP)
                    return false;
                // The hit area is everything to the right of width minus right padding minus icon
                // width: with width 500, padding 20 and icon 48 the threshold is 432, so a release
                // at x = 450 clears. Returning false in every case lets the field still handle the
                // touch for focus and cursor placement.
                if (event.getX() > et.getWidth() - et.getPaddingRight() - clearIcon
                                                                        .getIntrinsicWidth()) {
                    et.setText("");
                }
                return false;
            }
        });
    }
}

/*
 * Rebuilds a horizontal row of small text labels from a list of ColoredText each time setTags is
 * called; both constructors force horizontal orientation, so an orientation set in XML is
 * overridden.
 */
package com.dalmetra.miguo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmetra.miguo.model.ColoredText;

import java.util.ArrayList;

/**
 * The row of small tags under a task. A tag's
 * own colour wins; otherwise highlighted tags are orange and the rest grey.
 */
public class CustomTabLayout extends LinearLayout {

    public CustomTabLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTags(ArrayList<ColoredText> tags) {
        removeAllViews();
        // 4 dp in pixels, e.g. 8 px at density 2, used as the left and right padding of each
        // label.
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        for (ColoredText tag : tags) {
            TextView tv = new TextView(getContext());
            tv.setText(tag.getText());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            int color = tag.getColor();
            // A colour of 0 counts as unset, so a tag cannot ask for fully transparent text.
            if (color == 0) {
                color = tag.isHighlight() ? 0xFFFF6F3B : 0xFF999999;
            }
            tv.setTextColor(color);
            tv.setPadding(padding, 0, padding, 0);
            addView(tv);
        }
    }
}

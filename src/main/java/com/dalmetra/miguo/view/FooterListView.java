/*
 * Adds nothing to ListView; the three standard constructors let it be created from code or
 * inflated from layout XML, with or without a style.
 */
package com.dalmetra.miguo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The task
 * list there, used as a plain ListView.
 */
public class FooterListView extends ListView {

    public FooterListView(Context context) {
        super(context);
    }

    public FooterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FooterListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

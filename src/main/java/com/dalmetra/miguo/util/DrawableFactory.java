/*
 * Builds GradientDrawable and StateListDrawable backgrounds in code. The two shape builders differ
 * only in paint: one draws an outline with no fill set, and the other draws a solid fill. The
 * state builder combines two drawables into a pressed/normal background.
 */
package com.dalmetra.miguo.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

public class DrawableFactory {
    public static GradientDrawable createStrokedShape(int shape,
            float cornerRadius, int color) {
        GradientDrawable shapeDrawable = new GradientDrawable();
        shapeDrawable.setShape(shape);
        shapeDrawable.setCornerRadius(cornerRadius);
        // The stroke width is 1 pixel and is not scaled for screen density.
        shapeDrawable.setStroke(1, color);
        return shapeDrawable;
    }

    public static StateListDrawable createStateDrawable(Drawable normal,
            Drawable focused) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[] { android.R.attr.state_pressed }, focused);
        // The empty state set matches any state, and StateListDrawable takes the first match. This
        // entry must therefore come after the pressed entry, or the focused drawable would never
        // show.
        drawable.addState(new int[] {}, normal);
        return drawable;
    }

    public static GradientDrawable createSolidShape(int shape,
            float cornerRadius, int color) {
        GradientDrawable shapeDrawable = new GradientDrawable();
        shapeDrawable.setShape(shape);
        shapeDrawable.setCornerRadius(cornerRadius);
        shapeDrawable.setColor(color);
        return shapeDrawable;
    }
}

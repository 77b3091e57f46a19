package com.dalmetra.miguo.util;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dalmetra.miguo.R;

/**
 * Sets a screen's title and makes its banner's back view
 * finish the activity. Layouts without banner views get only the window title.
 */
public class BannerHelper {

    public static void setBannerTitleWithBack(final Activity activity, String title) {
        activity.setTitle(title);
        TextView titleView = (TextView) activity.findViewById(R.id.banner_title);
        if (titleView != null) {
            titleView.setText(title);
        }
        View back = activity.findViewById(R.id.banner_left);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }
    }

    public static void setBannerTitleResWithBack(Activity activity, int titleRes) {
        setBannerTitleWithBack(activity, activity.getString(titleRes));
    }
}

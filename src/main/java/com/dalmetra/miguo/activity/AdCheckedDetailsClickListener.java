/*
 * Click listener that hands any tap to the activity's requestTask, whichever view was tapped.
 */
package com.dalmetra.miguo.activity;

import android.view.View;

class AdCheckedDetailsClickListener implements View.OnClickListener
{
    final AdCheckedTaskDetailsActivity activity;

    AdCheckedDetailsClickListener( AdCheckedTaskDetailsActivity pActivity )
    {
        activity = pActivity;
    }

    @Override
    public void onClick( View view )
    {
        activity.requestTask();
    }
}

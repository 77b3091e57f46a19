/*
 * Click listener that starts the daily sign-in through the activity's signIn, whichever view was
 * tapped.
 */
package com.dalmetra.miguo.activity;

import android.view.View;

class UserSignClickListener implements View.OnClickListener
{
    final UserSignTaskActivity activity;

    UserSignClickListener( UserSignTaskActivity pActivity )
    {
        activity = pActivity;
    }

    @Override
    public void onClick( View view )
    {
        activity.signIn();
    }
}

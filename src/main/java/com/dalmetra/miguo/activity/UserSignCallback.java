/*
 * Callback for the daily sign-in request that relays the result to the activity's handler. Success
 * reports a sign-in event with the advert name and sends message 1 with the success text. Failure
 * sends message 2 with the text it received.
 */
package com.dalmetra.miguo.activity;

import android.os.Message;

import com.dalmetra.miguo.R;
import com.dalmetra.miguo.api.TaskManager;
import com.dalmetra.miguo.util.EventReporter;

class UserSignCallback implements TaskManager.StringCallback
{
    final UserSignTaskActivity activity;

    UserSignCallback( UserSignTaskActivity pActivity )
    {
        activity = pActivity;
    }

    @Override
    public void onSuccess()
    {
        EventReporter.reportEvent( activity.context, EventReporter.eventUserSign, EventReporter.signSucceed, activity.advertInfo.ad_name );

        Message message = new Message();
        message.what = 1;
        message.obj = activity.getString( R.string.daily_sign_succeed );
        activity.handler.sendMessage( message );
    }

    @Override
    public void onFailure( String text )
    {
        Message message = new Message();
        message.what = 2;
        message.obj = text;
        activity.handler.sendMessage( message );
    }
}

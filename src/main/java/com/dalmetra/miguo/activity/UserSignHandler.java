/*
 * Handler that shows the outcome of a sign-in. Message 1 marks the sign info as signed, turns the
 * button into a disabled label for tomorrow's reward, and adds one to the stored me_score counter.
 * Message 2 re-enables the button. Both close the progress dialog if there is one and show msg.obj
 * as a toast.
 */
package com.dalmetra.miguo.activity;

import android.os.Handler;
import android.os.Message;

import com.dalmetra.miguo.R;
import com.dalmetra.miguo.util.CounterStore;
import com.dalmetra.miguo.util.ToastUtil;

class UserSignHandler extends Handler
{
    final UserSignTaskActivity activity;

    UserSignHandler( UserSignTaskActivity pActivity )
    {
        activity = pActivity;
    }

    @Override
    public void handleMessage( Message msg )
    {
        super.handleMessage( msg );

        switch ( msg.what )
        {
            case 1:
            {
                activity.signInfo.signed = true;
                activity.signButton.setText( activity.getString( R.string.daily_btn_tomorrow, activity.signInfo.tomorrowPrice ) );
                activity.signButton.setEnabled( false );

                // me_score is read and then written back plus one, so each sign-in success raises
                // it by exactly one: 7 becomes 8.
                long currentScore = CounterStore.getLong( activity.context, "me_score" );
                CounterStore.putLong( activity.context, "me_score", currentScore + 1 );

                if ( activity.progressDialog != null )
                {
                    activity.progressDialog.dismiss();
                }

                String message = (String) msg.obj;
                ToastUtil.show( activity.context, message );

                break;
            }
            case 2:
            {
                if ( activity.progressDialog != null )
                {
                    activity.progressDialog.dismiss();
                }

                activity.signButton.setEnabled( true );
                String message = (String) msg.obj;
                ToastUtil.show( activity.context, message );

                break;
            }
        }
    }
}

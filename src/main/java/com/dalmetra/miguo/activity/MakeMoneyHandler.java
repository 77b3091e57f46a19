/*
 * Handler that updates the make-money screen once the offer choices are built. Message 1001
 * enables the task-count spinner, shows the selected points and refreshes the adapter, but only
 * when taskPoints has entries. Message 1002 shows the zero-points text.
 */
package com.dalmetra.miguo.activity;

import android.os.Handler;
import android.os.Message;

import com.dalmetra.miguo.R;

class MakeMoneyHandler extends Handler
{
    final MakeMoneyActivity activity;

    MakeMoneyHandler( MakeMoneyActivity pActivity )
    {
        activity = pActivity;
    }

    @Override
    public void handleMessage( Message msg )
    {
        switch ( msg.what )
        {
            case 1001:
            {
                if ( activity.taskPoints.size() > 0 )
                {
                    activity.taskNumSpinner.setEnabled( true );
                    activity.expectIncomeText.setText( activity.getString( R.string.auto_task_points, activity.selectedPoints ) );
                    activity.taskNumAdapter.notifyDataSetChanged();
                }
                break;
            }
            case 1002:
            {
                activity.expectIncomeText.setText( R.string.auto_task_zero_points );
                break;
            }
        }
    }
}

/*
 * Handler through which the ad task details screen reacts to request results and runs its one-hour
 * countdown. Message 1 starts the task and refreshes its state. Messages 2 and 5 show a server
 * text from msg.obj, and messages 4 and 6 report commit success or a network error; each of these
 * closes the progress dialog. Message 3 ticks once a second against activity.startTime and, when
 * time runs out, marks the stored task finished and commits it.
 */
package com.dalmetra.miguo.activity;

import android.os.Handler;
import android.os.Message;

import com.dalmetra.miguo.R;
import com.dalmetra.miguo.api.TaskManager;
import com.dalmetra.miguo.database.TaskDatabase;
import com.dalmetra.miguo.model.TaskInfo;
import com.dalmetra.miguo.util.TimeUtils;
import com.dalmetra.miguo.util.ToastUtil;

class AdCheckedTaskHandler extends Handler
{
    final AdCheckedTaskDetailsActivity activity;

    AdCheckedTaskHandler( AdCheckedTaskDetailsActivity pActivity )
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
                activity.startTask();
                // refreshTaskState runs after startTask, so the view shows whatever state
                // startTask set.
                activity.refreshTaskState();

                if ( activity.progressDialog != null )
                {
                    activity.progressDialog.dismiss();
                }

                break;
            }
            case 2:
            {
                if ( activity.progressDialog != null )
                {
                    activity.progressDialog.dismiss();
                }

                String message = (String) msg.obj;
                ToastUtil.show( activity.context, message );

                break;
            }
            case 3:
            {
                // One-hour countdown from the task start
                long differ = 3600000 - (System.currentTimeMillis() - activity.startTime);

                // differ is the remaining time in ms. Twenty minutes (1,200,000 ms) after
                // startTime it is 2,400,000, which is shown as forty minutes, and the next tick is
                // queued a second later.
                if ( differ > 0 )
                {
                    activity.timeView.setText( TimeUtils.formatDuration( differ ) );
                    // Clearing pending 3 messages before requeueing keeps a single one-second tick
                    // chain.
                    activity.taskHandler.removeMessages( 3 );
                    activity.taskHandler.sendEmptyMessageDelayed( 3, 1000 );
                }
                else
                {
                    activity.taskHandler.removeMessages( 3 );
                    activity.timeView.setText( TimeUtils.formatDuration( 0 ) );

                    // The task is re-read from TaskDatabase by package name. If no record is
                    // found, the finishing steps are skipped and only the zero time stays shown.
                    TaskInfo task = TaskDatabase.getAdTask( activity.context, activity.adTask.ad_packname );

                    if ( task != null )
                    {
                        // State 4 is set before saving and committing, so both the database row
                        // and the commit carry it.
                        task.state = 4;

                        TaskDatabase.updateAdTaskFinish( activity.context, task );
                        TaskManager.commitTaskAsync( activity.context, task, null );

                        activity.refreshTaskState();
                    }
                }
            }
            break;

            case 4:
            {
                activity.progressDialog.dismiss();
                ToastUtil.show( activity.context, R.string.checked_task_commit_succeed );
                activity.refreshTaskState();
            }
            break;

            case 5:
            {
                activity.progressDialog.dismiss();
                ToastUtil.show( activity.context, (String) msg.obj );
            }
            break;

            case 6:
            {
                activity.progressDialog.dismiss();
                ToastUtil.show( activity.context, R.string.network_error );
            }
            break;
        }
    }
}

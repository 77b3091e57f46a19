/*
 * Handler that shows the download progress of the activity's ad task on the commit button. Each
 * message 0 reads the stored percentage, keyed by the ad id, and queues the next poll while it is
 * below 100.
 */
package com.dalmetra.miguo.activity;

import android.os.Handler;
import android.os.Message;

import com.dalmetra.miguo.R;
import com.dalmetra.miguo.database.DownloadStore;

class AdCheckedDownloadHandler extends Handler
{
    final AdCheckedTaskDetailsActivity activity;

    AdCheckedDownloadHandler( AdCheckedTaskDetailsActivity pActivity )
    {
        activity = pActivity;
    }

    @Override
    public void handleMessage( Message msg )
    {
        super.handleMessage( msg );

        switch ( msg.what )
        {
            case 0:
            {
                int progress = DownloadStore.getProgress( activity.context, activity.adTask.ad_id );

                // A progress of 0 or less leaves the button text unchanged; 42 shows the
                // downloading label followed by " 42%".
                if ( progress > 0 )
                {
                    String progressText = activity.getString( R.string.downloading ) + " " + progress + "%";
                    activity.commitButton.setText( progressText );
                }

                // Poll the progress every two seconds until the download completes
                if ( progress < 100 )
                {
                    // Clearing pending 0 messages first keeps a single poll chain alive, even if
                    // message 0 was sent more than once.
                    activity.downloadHandler.removeMessages( 0 );
                    activity.downloadHandler.sendEmptyMessageDelayed( 0, 2 * 1000 );
                }
            }
            break;
        }
    }
}

/*
 * Handler that applies the share-template results to the share screen. Message 1 shows the banner
 * taken from the first template and passes modelList to the adapter; message 0 only logs.
 */
package com.dalmetra.miguo.activity;

import android.os.Handler;
import android.os.Message;

import com.dalmetra.miguo.util.DebugLog;
import com.dalmetra.miguo.util.ImageLoader;

class SharedModelHandler extends Handler
{
    final SharedModelActivity activity;

    SharedModelHandler( SharedModelActivity pActivity )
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
                DebugLog.info( "model error", "error" );
                break;

            case 1:
                // The banner url is carried by every template, so it needs at least one
                if ( !activity.modelList.isEmpty() )
                {
                    ImageLoader.display( activity.context, activity.bannerImage, activity.modelList.get( 0 ).banner_url );
                }
                // setModels is called even for an empty list, in which case no banner is loaded.
                activity.modelAdapter.setModels( activity.modelList );
                break;

            default:
                break;
        }
    }
}

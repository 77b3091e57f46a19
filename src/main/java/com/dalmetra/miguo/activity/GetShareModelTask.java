/*
 * Runnable that downloads the share templates for the share screen and fills activity.modelList.
 * The response is URL-decoded, decrypted and parsed. Each entry of the share array becomes a
 * ShareTemplate that also carries the top-level banner and qrcode URLs. Message 1 is sent after
 * any parsed response, even one without templates; message 0 follows an empty response or an
 * exception.
 */
package com.dalmetra.miguo.activity;

import android.text.TextUtils;

import com.dalmetra.miguo.model.ShareTemplate;
import com.dalmetra.miguo.net.HttpClient;
import com.dalmetra.miguo.util.DebugLog;
import com.dalmetra.miguo.util.EncryptUtil;

import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

class GetShareModelTask implements Runnable
{
    final SharedModelActivity activity;

    GetShareModelTask( SharedModelActivity pActivity )
    {
        activity = pActivity;
    }

    @Override
    public void run()
    {
        String url = activity.buildShareQrUrl();
        DebugLog.info( "getShareModelList url", url );

        // With a null URL nothing at all is sent to the handler, unlike the error paths below.
        if ( url != null )
        {
            try
            {
                String response = HttpClient.createDefault().get( activity.context, url );

                if ( !TextUtils.isEmpty( response ) )
                {
                    DebugLog.info( "getShareModelList onResponse", response );

                    response = URLDecoder.decode( response, "utf-8" );

                    JSONObject object = new JSONObject( EncryptUtil.decrypt( response ) );
                    DebugLog.info( "getShareModelList onResponse", object.toString() );

                    String banner = object.optString( "banner" );
                    String qrCode = object.optString( "qrcode" );

                    JSONArray array = object.optJSONArray( "share" );
                    // The list is cleared only when a non-empty array arrives, so a response
                    // without templates keeps the previous list.
                    if ( array != null && array.length() > 0 )
                    {
                        activity.modelList.clear();

                        for ( int i = 0; i < array.length(); ++i )
                        {
                            // A non-object entry makes model null; reading it then throws, and the
                            // catch below sends message 0.
                            JSONObject model = array.optJSONObject( i );

                            ShareTemplate shareModel = new ShareTemplate();
                            shareModel.title_url = model.optString( "title" );
                            shareModel.icon_url = model.optString( "icon" );
                            shareModel.title_scan = model.optString( "title_scan" );
                            shareModel.title_slogan = model.optString( "title_slogan" );
                            shareModel.color = model.optInt( "color" );
                            // The banner and QR code URLs are copied into every template, so any
                            // one template can supply the banner.
                            shareModel.banner_url = banner;
                            shareModel.qrcode_url = qrCode;

                            activity.modelList.add( shareModel );
                        }
                    }

                    activity.handler.sendEmptyMessage( 1 );
                }
                else
                {
                    activity.handler.sendEmptyMessage( 0 );
                }
            }
            catch ( Exception e )
            {
                e.printStackTrace();
                activity.handler.sendEmptyMessage( 0 );
            }
        }
    }
}

/*
 * Runnable that fetches a token for the lucky task screen and hands it to the activity's handler.
 * The response is URL-decoded, decrypted and parsed, and code 200 sends message 1 with the info
 * field as the token. Every failure sends message 2: with the server's info text when present, and
 * with no obj otherwise. A null URL sends nothing.
 */
package com.dalmetra.miguo.activity;

import android.os.Message;
import android.text.TextUtils;

import com.dalmetra.miguo.net.HttpClient;
import com.dalmetra.miguo.util.DebugLog;
import com.dalmetra.miguo.util.EncryptUtil;

import java.net.URLDecoder;

import org.json.JSONObject;

class GetTokenTask implements Runnable
{
    final LuckyTaskActivity activity;

    GetTokenTask( LuckyTaskActivity pActivity )
    {
        activity = pActivity;
    }

    @Override
    public void run()
    {
        String url = activity.buildTokenUrl();
        DebugLog.info( "getToken url", url );

        if ( url != null )
        {
            try
            {
                String response = HttpClient.createDefault().get( activity.context, url );
                // The raw response is logged before the empty check, so an empty body is logged
                // too.
                DebugLog.info( "getToken onResponse", response );

                if ( !TextUtils.isEmpty( response ) )
                {
                    response = URLDecoder.decode( response, "utf-8" );

                    JSONObject object = new JSONObject( EncryptUtil.decrypt( response ) );
                    DebugLog.info( "getToken onResponse", object.toString() );

                    if ( object.optInt( "code" ) == 200 )
                    {
                        String token = object.optString( "info" );
                        Message message = new Message();
                        message.what = 1;
                        message.obj = token;
                        activity.handler.sendMessage( message );
                    }
                    else
                    {
                        if ( object.has( "info" ) )
                        {
                            String errorInfo = object.optString( "info" );
                            Message message = new Message();
                            message.what = 2;
                            message.obj = errorInfo;
                            activity.handler.sendMessage( message );
                        }
                        else
                        {
                            // This message 2 has a null obj, unlike the one above.
                            activity.handler.sendEmptyMessage( 2 );
                        }
                    }
                }
                else
                {
                    activity.handler.sendEmptyMessage( 2 );
                }
            }
            catch ( Exception e )
            {
                e.printStackTrace();
                // Decoding, decryption and JSON failures all end up as message 2.
                activity.handler.sendEmptyMessage( 2 );
            }
        }
    }
}

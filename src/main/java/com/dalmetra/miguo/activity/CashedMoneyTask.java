/*
 * Runnable that submits a withdrawal request and reports the outcome to the activity's handler. It
 * builds the URL through the activity, fetches it with HttpClient, then URL-decodes and decrypts
 * the body into JSON. On code 200 it records the id card and a withdrawal status of 1 in the app
 * settings, then sends message 1. A server error with an info field sends message 2 carrying that
 * text. A null URL, an empty response, a missing info field or any exception sends message 0.
 */
package com.dalmetra.miguo.activity;

import android.os.Message;
import android.text.TextUtils;

import com.dalmetra.miguo.application.CashApplication;
import com.dalmetra.miguo.net.HttpClient;
import com.dalmetra.miguo.util.DebugLog;
import com.dalmetra.miguo.util.EncryptUtil;

import java.net.URLDecoder;

import org.json.JSONObject;

class CashedMoneyTask implements Runnable
{
    /**
     * These values are kept as given and passed unchanged to buildWithdrawUrl.
     */
    private final int withdrawType;
    private final String account;
    private final String realName;
    private final String money;
    private final String idCard;

    final RequestWithdrawalsActivity activity;

    CashedMoneyTask( RequestWithdrawalsActivity pActivity, int pWithdrawType, String pAccount, String pRealName, String pMoney, String pIdCard )
    {
        activity = pActivity;
        withdrawType = pWithdrawType;

        account = pAccount;
        realName = pRealName;
        money = pMoney;
        idCard = pIdCard;
    }

    @Override
    public void run()
    {
        String url = activity.buildWithdrawUrl( withdrawType, account, realName, money, idCard );
        DebugLog.info( "cashedMoney url", url );

        // Without a URL no request is made, but the handler still gets message 0, so the loading
        // view is hidden.
        if ( url != null )
        {
            try
            {
                String response = HttpClient.createDefault().get( activity.context, url );

                if ( !TextUtils.isEmpty( response ) )
                {
                    DebugLog.info( "cashedMoney onResponse", response );

                    // The body is URL-decoded before decryption. If the decrypted text is not a
                    // JSON object, the catch turns the failure into message 0.
                    response = URLDecoder.decode( response, "utf-8" );

                    JSONObject object = new JSONObject( EncryptUtil.decrypt( response ) );
                    DebugLog.info( "cashedMoney onResponse", object.toString() );

                    if ( object.optInt( "code" ) == 200 )
                    {
                        // Settings are updated before posting 1, so the handler already sees the
                        // new lastRemark and status.
                        CashApplication.getInstance().getSettings().lastRemark = idCard;
                        CashApplication.getInstance().getSettings().withdrawStatus = 1;
                        activity.handler.sendEmptyMessage( 1 );
                    }
                    else
                    {
                        // With no info field there is no text to show, so the generic failure
                        // message 0 is sent instead of 2.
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
                            activity.handler.sendEmptyMessage( 0 );
                        }
                    }
                }
                else
                {
                    activity.handler.sendEmptyMessage( 0 );
                }
            }
            catch ( Exception e )
            {
                // Any failure while fetching, decoding, decrypting or parsing ends here.
                e.printStackTrace();

                activity.handler.sendEmptyMessage( 0 );
            }
        }
        else
        {
            activity.handler.sendEmptyMessage( 0 );
        }
    }
}

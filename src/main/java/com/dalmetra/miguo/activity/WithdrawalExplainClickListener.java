/*
 * Click listener that opens HelpActivity with the withdrawal-explanation title and page URL, then
 * reports a page-click event.
 */
package com.dalmetra.miguo.activity;

import android.content.Intent;
import android.view.View;

import com.dalmetra.miguo.R;
import com.dalmetra.miguo.util.EventReporter;

class WithdrawalExplainClickListener implements View.OnClickListener
{
    final RequestWithdrawalsActivity activity;

    WithdrawalExplainClickListener( RequestWithdrawalsActivity pActivity )
    {
        activity = pActivity;
    }

    @Override
    public void onClick( View view )
    {
        Intent intent = new Intent( activity.context, HelpActivity.class );
        // The title is looked up from resources at click time and passed as a string extra.
        intent.putExtra( "title", activity.context.getString( R.string.withdrawals_explain ) );
        intent.putExtra( "url", "http://api.taskreward.example/web/withdrawinfo" );
        activity.startActivity( intent );

        EventReporter.reportEvent( activity.context, EventReporter.eventPage, EventReporter.click, "提现到账说明" );
    }
}

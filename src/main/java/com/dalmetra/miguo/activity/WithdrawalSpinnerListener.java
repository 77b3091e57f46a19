/*
 * Item listener for the withdrawal spinner. For any selected position it shows the alipay name,
 * account and id card fields with their divider lines, and hides wechatNameLayout.
 */
package com.dalmetra.miguo.activity;

import android.view.View;
import android.widget.AdapterView;

class WithdrawalSpinnerListener implements AdapterView.OnItemSelectedListener
{
    final RequestWithdrawalsActivity activity;

    WithdrawalSpinnerListener( RequestWithdrawalsActivity pActivity )
    {
        activity = pActivity;
    }

    @Override
    public void onItemSelected( AdapterView<?> parent, View view, int position, long id )
    {
        activity.alipayNameLayout.setVisibility( View.VISIBLE );
        activity.alipayAccountLayout.setVisibility( View.VISIBLE );
        activity.idCardLayout.setVisibility( View.VISIBLE );
        activity.hideLine.setVisibility( View.VISIBLE );
        activity.hideLine2.setVisibility( View.VISIBLE );
        activity.wechatNameLayout.setVisibility( View.GONE );
    }

    /**
     * When nothing is selected, the layout stays as it was.
     */
    @Override
    public void onNothingSelected( AdapterView<?> parent )
    {
    }
}

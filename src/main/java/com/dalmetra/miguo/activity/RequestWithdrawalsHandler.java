/*
 * Handler for the withdrawal screen's results. Messages 0 and 2 hide the loading view and show
 * either a fixed failure text or the server text in msg.obj. Message 1 hides it, starts a balance
 * refresh and shows the success toast. The refresh callback sends 3 whether it succeeds or fails.
 * Message 3 reloads the settings, shows the available income followed by the yuan string, and
 * closes the screen.
 */
package com.dalmetra.miguo.activity;

import android.os.Handler;
import android.os.Message;

import com.dalmetra.miguo.R;
import com.dalmetra.miguo.api.TaskManager;
import com.dalmetra.miguo.application.CashApplication;
import com.dalmetra.miguo.util.ToastUtil;

class RequestWithdrawalsHandler extends Handler
{
    final RequestWithdrawalsActivity activity;

    RequestWithdrawalsHandler( RequestWithdrawalsActivity pActivity )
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
                activity.hideLoading();
                ToastUtil.show( activity.context, R.string.withdrawals_fail_setting );
            }
            break;

            case 1:
            {
                activity.hideLoading();

                // 提现申请后立即更新余额
                TaskManager.updateMoneyInfo( activity.context, new WithdrawalBalanceCallback( RequestWithdrawalsHandler.this ) );

                // The success toast appears right away, before the balance refresh completes.
                ToastUtil.show( activity.context, R.string.withdrawal_ask_for_success );
            }
            break;

            case 2:
            {
                activity.hideLoading();
                String errorInfo = (String) msg.obj;
                ToastUtil.show( activity.context, errorInfo );
            }
            break;

            case 3:
            {
                activity.hideLoading();
                // Settings are read again so the text reflects the state after the refresh; an
                // income of 12.5 shows as 12.5 followed by the yuan string.
                activity.userInfo = CashApplication.getInstance().getSettings();
                String available = String.valueOf( activity.userInfo.availableIncome ) + activity.context.getString( R.string.yuan );
                activity.availableIncomeText.setText( available );
                activity.finish();
            }
            break;

            default:
                break;
        }
    }
}

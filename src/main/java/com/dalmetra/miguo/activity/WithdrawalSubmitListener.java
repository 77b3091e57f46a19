/*
 * Click handler that validates the withdrawal form and starts the request. It checks, in order:
 * the amount against available income, a bound phone, at least 24 hours since reg_time, and the
 * fields for the chosen address. It stops at the first failure with a toast. The R.string.alipay
 * address uses type 2 with account and name, behind a confirm dialog when the activity is
 * editable. Any other address uses type 1 with the bind-card name. The click event is reported
 * only when every check passes.
 */
package com.dalmetra.miguo.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.dalmetra.miguo.R;
import com.dalmetra.miguo.dialog.BindTipsDialog;
import com.dalmetra.miguo.util.CounterStore;
import com.dalmetra.miguo.util.EventReporter;
import com.dalmetra.miguo.util.ToastUtil;

class WithdrawalSubmitListener implements View.OnClickListener
{
    final RequestWithdrawalsActivity activity;

    WithdrawalSubmitListener( RequestWithdrawalsActivity pActivity )
    {
        activity = pActivity;
    }

    @Override
    public void onClick( View view )
    {
        String withdrawalsMoney = activity.amountSpinner.getSelectedItem().toString();
        String address = activity.addressSpinner.getSelectedItem().toString();
        String bindCardName = activity.wechatNameInput.getText().toString().trim();
        String alipayName = activity.alipayNameInput.getText().toString().trim();
        String alipayAccount = activity.alipayAccountInput.getText().toString().trim();
        String idCard = activity.idCardInput.getText().toString().trim();

        // When the amount text contains the yuan string, only its last character is dropped, so
        // the suffix is expected at the end and one character long.
        if ( withdrawalsMoney.contains( activity.context.getString( R.string.yuan ) ) )
        {
            withdrawalsMoney = withdrawalsMoney.substring( 0, withdrawalsMoney.length() - 1 );
        }
        Log.i( "debug", "withdrawalsMoney: " + withdrawalsMoney );

        // parseDouble throws NumberFormatException if the remaining text is not a number. An
        // amount equal to availableIncome is allowed.
        if ( Double.parseDouble( withdrawalsMoney ) > activity.userInfo.availableIncome )
        {
            ToastUtil.show( activity.context, R.string.excess_withdrawal_amount );
            return;
        }

        if ( TextUtils.isEmpty( activity.userInfo.phone ) )
        {
            ToastUtil.show( activity.context, activity.context.getString( R.string.withdrawals_must_bind_phone ) );
            // Without a bound phone, the phone-binding screen opens and this submission ends; the
            // user has to submit again afterwards.
            activity.startActivity( new Intent( activity.context, BindPhoneActivity.class ) );
            return;
        }

        long loginTime = CounterStore.getLong( activity.context, "reg_time" );

        // 24 * 60 * 60 * 1000 is one day in ms. A reg_time 10 hours ago gives 36,000,000 <
        // 86,400,000, which blocks the request.
        if ( (System.currentTimeMillis() - loginTime) < (24 * 60 * 60 * 1000) )
        {
            ToastUtil.show( activity.context, R.string.cashed_reg_time_not_24 );
            return;
        }

        if ( activity.context.getString( R.string.alipay ).equals( address ) )
        {
            if ( TextUtils.isEmpty( alipayAccount ) || TextUtils.isEmpty( alipayName ) )
            {
                ToastUtil.show( activity.context, R.string.please_complete_the_alipay_information );
                return;
            }
            else if ( !RequestWithdrawalsActivity.isPhoneValid( alipayAccount ) )
            {
                ToastUtil.show( activity.context, R.string.cashed_only_telphone );
                return;
            }

            // When editable, the request waits for the dialog's OK, while the event below is
            // reported before that confirmation.
            if ( activity.editable )
            {
                final BindTipsDialog tipsDialog = new BindTipsDialog( activity.context );
                tipsDialog.setMessageText( activity.getString( R.string.cashed_bind_tips ) );
                tipsDialog.setOkListener( new WithdrawalConfirmListener( this, alipayAccount, alipayName, withdrawalsMoney, idCard ) );
                tipsDialog.show();
            }
            else
            {
                activity.startWithdraw( 2, alipayAccount, alipayName, withdrawalsMoney, idCard );
            }
        }
        else
        {
            if ( TextUtils.isEmpty( bindCardName ) )
            {
                ToastUtil.show( activity.context, R.string.please_input_bind_card_name );
                return;
            }

            // The realName argument is empty on this path.
            activity.startWithdraw( 1, bindCardName, "", withdrawalsMoney, idCard );
        }

        EventReporter.reportEvent( activity.context, EventReporter.eventPage, EventReporter.click, "申请提现的提交" );
    }
}

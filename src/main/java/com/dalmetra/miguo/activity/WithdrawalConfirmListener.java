/*
 * OK listener for the bind-tips dialog that holds the entered withdrawal details. On confirmation
 * it starts a type 2 withdrawal through the submit listener's activity, passing the account and
 * real name in the order startWithdraw expects.
 */
package com.dalmetra.miguo.activity;

import com.dalmetra.miguo.dialog.BindTipsDialog;

class WithdrawalConfirmListener implements BindTipsDialog.OnOkListener
{
    final WithdrawalSubmitListener submitListener;
    private final String money;
    private final String idCard;

    private final String account;
    private final String realName;

    WithdrawalConfirmListener( WithdrawalSubmitListener pSubmitListener, String pAccount, String pRealName, String pMoney, String pIdCard )
    {
        submitListener = pSubmitListener;
        account = pAccount;
        realName = pRealName;
        money = pMoney;
        idCard = pIdCard;
    }

    @Override
    public void onOk()
    {
        submitListener.activity.startWithdraw( 2, account, realName, money, idCard );
    }
}

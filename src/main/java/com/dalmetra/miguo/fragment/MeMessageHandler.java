/*
 * Applies bind outcomes on the fragment's side. Message 1 records the new master code, refreshes
 * the menu, shows success and starts a money refresh. Message 2 shows a network error, and message
 * 3 shows the string carried in obj.
 */
package com.dalmetra.miguo.fragment;

import android.os.Handler;
import android.os.Message;

import com.dalmetra.miguo.R;
import com.dalmetra.miguo.api.TaskManager;
import com.dalmetra.miguo.application.CashApplication;
import com.dalmetra.miguo.util.ToastUtil;

class MeMessageHandler extends Handler {
    final MeFragment fragment;

    MeMessageHandler(MeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1:
                // Copies the code held by the fragment into DataHelper, which also makes
                // MeItemClickListener stop offering the master dialog.
                CashApplication.getInstance()
                        .getDataHelper().masterCode = fragment.apprenticeCode;
                fragment.settingsAdapter.notifyDataSetChanged();
                ToastUtil.show(fragment.context, R.string.apprentice_is_success);
                TaskManager.updateMoneyInfo(fragment.context, new MainRefreshCallback(this));
                break;
            case 2:
                ToastUtil.show(fragment.context, R.string.network_error);
                break;
            case 3:
                ToastUtil.show(fragment.context, (String) msg.obj);
                break;
            default:
                break;
        }
    }
}

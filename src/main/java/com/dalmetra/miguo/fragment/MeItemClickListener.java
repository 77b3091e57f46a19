/*
 * Maps taps on the profile menu to actions by list position, reading and writing state on the
 * MeFragment it was built with. The positions follow the order of the settings string array shown
 * by MeFragment's adapter, so reordering that array means reordering these cases. The share and
 * master-code dialogs it creates are stored on the fragment, where onDestroy dismisses them. The
 * master-code dialog reports back through the fragment's onConfirm.
 */
package com.dalmetra.miguo.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.dalmetra.miguo.R;
import com.dalmetra.miguo.activity.AboutActivity;
import com.dalmetra.miguo.activity.BindPhoneActivity;
import com.dalmetra.miguo.activity.HelpActivity;
import com.dalmetra.miguo.application.CashApplication;
import com.dalmetra.miguo.dialog.ApprenticeDialog;
import com.dalmetra.miguo.dialog.ExitDialog;
import com.dalmetra.miguo.dialog.ShareDialog;
import com.dalmetra.miguo.util.EventReporter;
import com.dalmetra.miguo.util.ToastUtil;

class MeItemClickListener implements AdapterView.OnItemClickListener {
    final MeFragment fragment;

    MeItemClickListener(MeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Used by the branches that open an activity; stays null for the dialog branches.
        Intent intent = null;
        switch (position) {

            case 0:
                // 绑定手机号
                if (!CashApplication.getInstance().getSettings().loggedIn) {
                    ToastUtil.show(fragment.context, R.string.no_login);
                    break;
                }
                // A logged-in user whose phone is already bound gets no action and no event.
                if (!fragment.isPhoneBound) {
                    intent = new Intent(fragment.context, BindPhoneActivity.class);
                    fragment.startActivity(intent);
                    EventReporter.reportEvent(fragment.context, EventReporter.eventPage,
                            EventReporter.click, "绑定手机");
                }
                break;
            case 1:
                // 我要拜师
                if (TextUtils.isEmpty(CashApplication.getInstance()
                        .getDataHelper().masterCode)) {
                    // The dialog is offered only while DataHelper has no master code; the fragment
                    // receives the confirmed code through onConfirm.
                    fragment.apprenticeDialog = new ApprenticeDialog(fragment.context,
                            fragment, 0);
                    fragment.apprenticeDialog.show();
                } else {
                    // Already bound to a master, so this returns without reporting the event.
                    return;
                }
                EventReporter.reportEvent(fragment.context, EventReporter.eventPage,
                        EventReporter.click, "我要拜师");
                break;
            case 2:
                // 分享好友
                fragment.shareDialog = new ShareDialog(fragment.context,
                        fragment);
                // The fragment is the share listener, so the chosen target reaches
                // MeFragment.onTargetSelected.
                fragment.shareDialog.setTitle(R.string.me_str_shared_friends);
                fragment.shareDialog.show();
                EventReporter.reportEvent(fragment.context, EventReporter.eventPage,
                        EventReporter.click, "分享好友");
                break;
            case 3:
                // 赚钱秘笈
                intent = new Intent(fragment.context, HelpActivity.class);
                // 标题
                intent.putExtra("title",
                        fragment.context.getString(R.string.money_cheats));
                // 内容地址
                intent.putExtra("url", "http://api.rewards.example/web/cheats");
                // HelpActivity loads the page given in the url extra under the title extra.
                fragment.startActivity(intent);
                EventReporter.reportEvent(fragment.context, EventReporter.eventPage,
                        EventReporter.click, "赚钱秘籍");
                break;
            case 4:
                // 关于
                intent = new Intent(fragment.context, AboutActivity.class);
                fragment.startActivity(intent);
                EventReporter.reportEvent(fragment.context, EventReporter.eventPage,
                        EventReporter.click, "关于");
                break;
            case 5:
                // 退出
                new ExitDialog(fragment.context, 0).show();
                EventReporter.reportEvent(fragment.context, EventReporter.eventPage,
                        EventReporter.click, "退出");
                break;
        }
    }
}

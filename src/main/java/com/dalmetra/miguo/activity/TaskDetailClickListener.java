package com.dalmetra.miguo.activity;

import android.view.View;

import com.dalmetra.miguo.util.AppInstallChecker;

/**
 * The open button of AdDianLeTaskDetailActivity. An installed app is opened;
 * otherwise the button is disabled and the task started (onResume and the handler enable it
 * again).
 */
class TaskDetailClickListener implements View.OnClickListener {

    final AdDianLeTaskDetailActivity activity;

    TaskDetailClickListener(AdDianLeTaskDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (AppInstallChecker.isInstalled(activity.mContext, activity.advertInfo.ad_packname)) {
            AppInstallChecker.openApp(activity.mContext, activity.advertInfo.ad_packname);
            return;
        }
        activity.openButton.setEnabled(false);
        activity.startTask();
    }
}

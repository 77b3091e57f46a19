package com.dalmetra.miguo.activity;

import android.os.Handler;
import android.os.Message;

import com.dalmetra.miguo.R;
import com.dalmetra.miguo.util.AppInstallChecker;
import com.dalmetra.miguo.util.DownloadChecker;
import com.dalmetra.miguo.util.ToastUtil;

/**
 * Button states of AdDianLeTaskDetailActivity. what 1 (5 s after DevInit added the points)
 * rechecks the button: open when installed, finished otherwise. what 2 (points not added, or the
 * waps ad not found) resets it. what 3 carries the waps download URL from ThirdTaskJoinRunnable and
 * starts that download.
 */
class TaskDetailHandler extends Handler {

    final AdDianLeTaskDetailActivity activity;

    TaskDetailHandler(AdDianLeTaskDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        switch (msg.what) {
            case 1:
                if (AppInstallChecker.isInstalled(activity.mContext, activity.advertInfo.ad_packname)) {
                    activity.openButton.setText(R.string.download_over_open);
                } else {
                    activity.openButton.setText(R.string.ad_task_finish);
                }
                activity.openButton.setEnabled(true);
                break;
            case 2:
                activity.openButton.setText(R.string.ad_task_start);
                activity.openButton.setEnabled(true);
                ToastUtil.show(activity.mContext, R.string.network_error);
                break;
            case 3:
                activity.advertInfo.ad_download = (String) msg.obj;
                activity.openButton.setText(R.string.downloading);
                DownloadChecker checker = new DownloadChecker(activity.mContext);
                checker.setAdvertInfo(activity.advertInfo);
                checker.prepare();
                checker.start();
                break;
            default:
                break;
        }
    }
}

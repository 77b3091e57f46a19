package com.dalmetra.miguo.activity;

import android.text.TextUtils;

import com.meldenor.appchooser.AppInfo;
import com.meldenor.appchooser.BannerCache;

import java.util.List;

/**
 * Joins a waps task (AD_type 3) off the main
 * thread. It looks the ad up by ad_id in the waps app list and posts its download URL to the
 * activity's handler as what 3, or what 2 when the ad or its URL is missing.
 */
class ThirdTaskJoinRunnable implements Runnable {

    final AdDianLeTaskDetailActivity activity;

    ThirdTaskJoinRunnable(AdDianLeTaskDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        List<AppInfo> ads = BannerCache.getInstance(activity.mContext).getAdList();
        if (ads != null) {
            for (AppInfo info : ads) {
                if (activity.advertInfo.ad_id.equals(info.getId())
                        && !TextUtils.isEmpty(info.getDownloadUrl())) {
                    activity.handler.sendMessage(activity.handler.obtainMessage(3, info.getDownloadUrl()));
                    return;
                }
            }
        }
        activity.handler.sendEmptyMessage(2);
    }
}

/*
 * Turns the ad list held by BannerCache into AdTaskItem rows for the fragment, merges them into
 * its display list and sorts that list. It reads and writes the fragment's shared lists
 * (displayItems, wapsItems, taskItems, ownAdItems, dianjoyOfferItems) directly and then sends
 * what=5 to uiHandler. Each ad also keeps a remaining count in CounterStore under its name, which
 * is adjusted on every run.
 */
package com.dalmetra.miguo.fragment;

import com.meldenor.appchooser.AppInfo;
import com.meldenor.appchooser.BannerCache;
import com.dalmetra.miguo.R;
import com.dalmetra.miguo.application.CashApplication;
import com.dalmetra.miguo.model.AdTaskItem;
import com.dalmetra.miguo.model.ColoredText;
import com.dalmetra.miguo.util.AppInstallChecker;
import com.dalmetra.miguo.util.BitmapUtil;
import com.dalmetra.miguo.util.CounterStore;
import com.dalmetra.miguo.util.DebugLog;
import com.dalmetra.miguo.util.ItemOrderComparator;

import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * 加载广告,排序
 */
class AdLoadTask implements Runnable {
    final TaskFragment fragment;

    AdLoadTask(TaskFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Rebuilds the ad rows and the display list. wapsLoading is cleared on every path,
     * including when no ad list is available.
     */
    public void run() {
        // If the first read is null or empty, the task waits 2 seconds once and reads again. A
        // second null or empty result is not retried.
        List<AppInfo> ads = BannerCache.getInstance(fragment.context).getAdList();
        if (ads == null || ads.size() == 0) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ads = BannerCache.getInstance(fragment.context).getAdList();
        }
        // A null list leaves displayItems as it was. An empty list still clears wapsItems and
        // rebuilds the display.
        if (ads != null) {
            // Old ad rows are taken out of displayItems before wapsItems is cleared, because after
            // the clear there is nothing left to match them against. removeAll matches by equals.
            fragment.displayItems.removeAll(fragment.wapsItems);
            fragment.wapsItems.clear();
            Random random = new Random();
            for (int i = 0; i < ads.size(); i++) {
                String packageName = ads.get(i).getPackageName();
                boolean installed = AppInstallChecker.isInstalled(
                        fragment.context, packageName);
                // Installed apps and ads worth zero points get no row, so wapsItems can end up
                // shorter than the ad list.
                if (!installed) {
                    int points = ads.get(i).getPoints();
                    if (points == 0) continue;
                    AdTaskItem item = new AdTaskItem();
                    item.ad_packname = packageName;
                    item.ad_id = ads.get(i).getId();
                    DebugLog.error("wap_ad_id",item.ad_id);
                    item.wa_icon = BitmapUtil.convertIcon(ads.get(i).getIcon());
                    item.ad_tip = ads.get(i).getTip();
                    item.ad_name = ads.get(i).getName();
                    item.ad_points = String.valueOf(points);
                    item.size = ads.get(i).getSize();
                    item.all_down_count = ads.get(i).getName();
                    String type = ads.get(i).getAppType();
                    item.appType = type;
                    item.AD_type = 3;
                    item.isAD = true;
                    item.isSelf = false;

                    // A stored count below 3 is replaced by a random value from 80 to 200
                    // (nextInt(121) gives 0..120, plus 80). Any other value drops by 0, 1 or 2.
                    // For example, 50 becomes 48..50, and 2 becomes something like 137. The key is
                    // the ad name, so ads that share a name also share a counter.
                    int remain = CounterStore.getInt(fragment.context,
                            item.ad_name);
                    if (remain < 3) {
                        remain = random.nextInt(121) + 80;
                    } else if (remain > 0) {
                        remain = remain - random.nextInt(3);
                    }

                    CounterStore.putInt(fragment.context,
                            item.ad_name, remain);
                    item.ad_remain = String.valueOf(remain);

                    item.tags.add(new ColoredText(fragment.context.getResources().getString(R.string.task_num,
                            remain), true));

                    fragment.wapsItems.add(item);
                }
            }
            // With a non-empty adOrder, only ad and task rows are moved, and every other row keeps
            // its place. The result is the other rows, then ads, then tasks. Without adOrder the
            // list is rebuilt from scratch as own ads, offers, ads, tasks.
            int[] adOrder = CashApplication.getInstance().getSettings().adOrder;
            if (adOrder != null && adOrder.length > 0) {
                fragment.displayItems.removeAll(fragment.taskItems);
                fragment.displayItems.addAll(fragment.wapsItems);
                fragment.displayItems.addAll(fragment.taskItems);
            } else {
                fragment.displayItems.clear();
                fragment.displayItems.addAll(fragment.ownAdItems);
                fragment.displayItems.addAll(fragment.dianjoyOfferItems);
                fragment.displayItems.addAll(fragment.wapsItems);
                fragment.displayItems.addAll(fragment.taskItems);
            }
            // Collections.sort is stable, so the comparator only pushes ended items to the bottom
            // and keeps the order built above.
            Collections.sort(fragment.displayItems, new ItemOrderComparator());
            // This message is sent only when the ad list was non-null. A null list sends nothing.
            fragment.uiHandler.sendEmptyMessage(5);
        }
        fragment.wapsLoading = false;
    }
}

/*
 * Listens for the Dianjoy offer list result. Offers are rebuilt on every success, so repeated
 * loads replace the earlier offers instead of adding to them. A persistent counter per offer name
 * drives the remaining-count figure that is shown.
 */
package com.dalmetra.miguo.fragment;

import com.weltevel.GetAdListListener;
import com.dalmetra.miguo.R;
import com.dalmetra.miguo.application.CashApplication;
import com.dalmetra.miguo.model.AdTaskItem;
import com.dalmetra.miguo.model.ColoredText;
import com.dalmetra.miguo.util.AppInstallChecker;
import com.dalmetra.miguo.util.CounterStore;
import com.dalmetra.miguo.util.DebugLog;
import com.dalmetra.miguo.util.ItemOrderComparator;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Turns an offer list into dianjoyOfferItems, keeping only apps not yet installed, then merges them
 * into displayItems and posts 5. dianjoyLoading is cleared on both callbacks, also when list is
 * null.
 */
class DianjoyOfferListener implements GetAdListListener {
	final TaskFragment fragment;
	DianjoyOfferListener(TaskFragment fragment){
		this.fragment = fragment;
	}
	@Override
	public void getAdListFailed(String reason) {
		fragment.dianjoyLoading = false;
		DebugLog.info("showOrUpdateDianjoyOffer getAdListFailed", reason);
	}

	@Override
	public void getAdListSucceeded(List list) {
		if(list != null) {
			DebugLog.info("showOrUpdateDianjoyOffer getAdListSucceeded", Integer.valueOf(list.size()));
			// The old offers are removed from displayItems before the offer list is cleared,
			// because after clearing they could no longer be found to remove.
			fragment.displayItems.removeAll(fragment.dianjoyOfferItems);
			fragment.dianjoyOfferItems.clear();
			Random random = new Random();
			int remain = 0;
			for(int i=0;i<list.size();i++) {
				HashMap map = (HashMap) list.get(i);
				String packName = (String)map.get("pack_name");
				// Only offers for apps that are not installed become items.
				if(!AppInstallChecker.isInstalled(fragment.context, packName)) {
					AdTaskItem item = new AdTaskItem();
					item.ad_packname = packName;
					item.ad_icon = (String) map.get("icon");
					item.ad_tip = (String) map.get("description");
					item.dlName = (String) map.get("name");
					item.ad_name = (String) map.get("name");
					// "number" and "task_count" are cast to Integer, so a missing value or a value
					// of another type throws inside this callback.
					item.ad_points = ((Integer) map.get("number")).toString();
					item.size = (String) map.get("size");
					item.all_down_count = (String) map.get("all_down_count");
					item.isAD = true;
					item.isSelf = false;
					// shown remaining count starts between 80 and 200 and shrinks on each load
					int storeCount = CounterStore.getCount(fragment.context, item.dlName);
					// Any stored value of 3 or more is always positive, so the second branch
					// always runs. A stored 150 becomes 148, 149 or 150. Once the count falls
					// below 3, the next load restarts it between 80 and 200.
					if(storeCount < 3) {
						remain = random.nextInt(121) + 80;
					}else if(storeCount > 0){
						remain = storeCount - random.nextInt(3);
					}	
					CounterStore.setCount(fragment.context, item.dlName, remain);
					item.ad_remain = remain +"";
					item.tags.add(new ColoredText(fragment.context.getResources()
							.getString(R.string.task_num, remain), true));
					int taskCount = ((Integer) map.get("task_count")).intValue();
					if(taskCount > 0) {
						item.tags.add(new ColoredText(fragment.getString(R.string.task_has_signtask),true));
					}

					
					fragment.dianjoyOfferItems.add(item);
				}
			}
			int[] taskOrder = CashApplication.getInstance().getSettings().taskOrder;
			// With a configured order, the offers are placed just before taskItems. Without one,
			// the list is rebuilt from all four sources.
			if(taskOrder != null && taskOrder.length > 0) {
				fragment.displayItems.removeAll(fragment.taskItems);
				fragment.displayItems.addAll(fragment.dianjoyOfferItems);
				fragment.displayItems.addAll(fragment.taskItems);
			}else {
				fragment.displayItems.clear();
				fragment.displayItems.addAll(fragment.ownAdItems);
				fragment.displayItems.addAll(fragment.dianjoyOfferItems);
				fragment.displayItems.addAll(fragment.wapsItems);
				fragment.displayItems.addAll(fragment.taskItems);
			}
			Collections.sort(fragment.displayItems, new ItemOrderComparator());
			fragment.uiHandler.sendEmptyMessage(5);
		}
		// Cleared on every success call, including a null list, so the next load is not blocked.
		fragment.dianjoyLoading = false;
	}

}

/*
 * Applies background load results to the fragment's views. Messages 0 to 2 come from the record
 * list: 0 is failure, 1 is end of data, and 2 is new data. Messages 3 to 5 come from the task
 * list, and only 5 installs displayItems. Every message hides the progress layout first and stops
 * any refresh animation that is running.
 */
package com.dalmetra.miguo.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.dalmetra.miguo.R;
import com.dalmetra.miguo.application.CashApplication;
import com.dalmetra.miguo.model.AdTaskItem;
import com.dalmetra.miguo.model.ColoredText;
import com.dalmetra.miguo.model.ConfigItem;
import com.dalmetra.miguo.util.BitmapDecoder;

class TaskStateHandler extends Handler {

	final TaskFragment fragment;
	TaskStateHandler(TaskFragment fragment){
		this.fragment = fragment;
	}
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (fragment.progressLayout != null ) {
			fragment.progressLayout.setVisibility(View.GONE);
		}
		switch (msg.what) {
		case 0:
			fragment.recordLoading = false;
			// With no records at all, the whole list is swapped for the no-network layout.
			// Otherwise the records stay visible and only the footer shows the error text.
			if(fragment.recordPages == null || fragment.recordPages.size() == 0) {
				fragment.recordRefresh.setVisibility(View.GONE);
				fragment.recordListView.setVisibility(View.GONE);
				fragment.noWifiLayout.setVisibility(View.VISIBLE);
			} else {
				fragment.footerLoadingView.setVisibility(View.INVISIBLE);
				fragment.footerText.setVisibility(View.VISIBLE);
				fragment.footerText.setText(R.string.reload_error_setting_network);
			}
			if(fragment.recordRefresh.isRefreshing()) {
				fragment.recordRefresh.setRefreshing(false);
			}
			break;
		case 1:
			fragment.recordLoading = false;
			// Same split as case 0: an empty list shows emptyText, if that view exists, and a
			// non-empty one shows the end text in the footer.
			if(fragment.recordPages == null || fragment.recordPages.size() ==0){
				if(fragment.emptyText != null) {
					fragment.emptyText.setVisibility(View.VISIBLE);
				}
			} else {
				fragment.footerLoadingView.setVisibility(View.GONE);
				fragment.footerText.setVisibility(View.VISIBLE);
				fragment.footerText.setText(R.string.end);
			}
			if(fragment.recordRefresh.isRefreshing()) {
				fragment.recordRefresh.setRefreshing(false);
			}
			break;
		case 2:
			fragment.recordLoading = false;
			fragment.recordAdapter.setData(fragment.recordItems);
			fragment.recordRefresh.setVisibility(View.VISIBLE);
			fragment.recordListView.setVisibility(View.VISIBLE);
			fragment.noWifiLayout.setVisibility(View.GONE);
			// The footer spinner is shown again, so the next page can be requested.
			fragment.footerLoadingView.setVisibility(View.VISIBLE);
			fragment.footerText.setVisibility(View.GONE);
			if(fragment.recordRefresh.isRefreshing()) {
				fragment.recordRefresh.setRefreshing(false);
			}
			break;
		case 3:
			// Cases 3 and 4 only clear the loading flag and stop the refresh, and leave the
			// adapter data unchanged.
			fragment.listLoading = false;
			if(fragment.taskRefresh.isRefreshing()) {
				fragment.taskRefresh.setRefreshing(false);
			}
			break;
		case 4:
			fragment.listLoading = false;
			if(fragment.taskRefresh.isRefreshing()) {
				fragment.taskRefresh.setRefreshing(false);
			}
			break;
		case 5:
			fragment.listLoading = false;
			// put the apprentice entry and the daily sign entry at the top once
			if(fragment.displayItems != null && fragment.displayItems.size() > 0 && !fragment.displayItems.get(0).ad_name.equals(fragment.getString(R.string.task_name_shoutu))) {
				AdTaskItem shoutuItem = new AdTaskItem();
				shoutuItem.ad_name = fragment.getString(R.string.task_name_shoutu);
				shoutuItem.ad_bitmap_icon = BitmapDecoder.decodeResource(fragment.context,  R.drawable.ic_shoutu);
				// The fixed entry uses constant values: 300 points and a remaining count of 10000.
				shoutuItem.ad_points = "300";
				shoutuItem.ad_remain = "10000";
				shoutuItem.tags.add(new ColoredText(fragment.getString(R.string.task_name_shoutu_detail),true));
				fragment.displayItems.add(0, shoutuItem);
				ConfigItem signInfo = CashApplication.getInstance().getSignInfo();
				if(signInfo!=null){
					AdTaskItem signItem = new AdTaskItem();
					signItem.ad_name = fragment.getString(R.string.daily_sign_title);
					signItem.ad_points = signInfo.signPrice;
					signItem.ad_remain = "10000";
					signItem.ad_tip = signInfo.signTip;
					if(signInfo.signed){
						fragment.signedToday = true;
						signItem.tags.add(new ColoredText(fragment.getString(R.string.daily_signed),true));
					}
					else
						signItem.tags.add(new ColoredText(fragment.getString(R.string.daily_sign_detail),true));
					// The sign entry goes right after the apprentice entry, and only when sign
					// info exists. signedToday is set here but never reset.
					fragment.displayItems.add(1, signItem);
				}

			}
			fragment.taskAdapter.setAds(fragment.displayItems);
			fragment.taskRefresh.setVisibility(View.VISIBLE);
			if(fragment.taskRefresh.isRefreshing()) {
				fragment.taskRefresh.setRefreshing(false);
			}
			break;
		default:
			break;
		}
	}

}

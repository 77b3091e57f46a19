package com.dalmetra.miguo.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.dalmetra.miguo.R;
import com.dalmetra.miguo.util.ToastUtil;

/**
 * Shows AdDianLePointsActivity the result of a task list load (what 1 tasks
 * loaded, 2 empty list, 3 failed) and ends the loading state.
 */
class TaskListHandler extends Handler {

	final AdDianLePointsActivity activity;

	TaskListHandler(AdDianLePointsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		activity.loading = false;
		activity.progressLayout.setVisibility(View.GONE);
		if (activity.refreshLayout.isRefreshing()) {
			activity.refreshLayout.setRefreshing(false);
		}
		switch (msg.what) {
		case 1:
			activity.adapter.setTasks(activity.items);
			activity.noWifiLayout.setVisibility(View.GONE);
			activity.emptyView.setVisibility(View.GONE);
			activity.listView.setVisibility(View.VISIBLE);
			break;
		case 2:
			activity.noWifiLayout.setVisibility(View.GONE);
			if (activity.items.size() == 0) {
				activity.emptyView.setVisibility(View.VISIBLE);
			}
			break;
		case 3:
			// Tasks already shown stay; only an empty list gives way to the no-network layout.
			if (activity.items.size() == 0) {
				activity.listView.setVisibility(View.GONE);
				activity.noWifiLayout.setVisibility(View.VISIBLE);
			} else {
				ToastUtil.show(activity.context, R.string.network_error);
			}
			break;
		default:
			break;
		}
	}
}

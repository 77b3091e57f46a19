/*
 * Updates the commission history screen from CommissionDetailTask's messages. Every handled case
 * resets loading, and whether records (all rows loaded across pages) is empty decides between a
 * full-screen state and a change to the footer only.
 */
package com.dalmetra.miguo.activity;

import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.dalmetra.miguo.R;

/**
 * Shows CommissionDetailTask's results in CommissionDetailActivity, as ApprenticeDetailHandler
 * does for apprentices: 0 request error, 1 no more commission records, 2 grouped list ready.
 */
class CommissionDetailHandler extends Handler {

	final CommissionDetailActivity activity;

	CommissionDetailHandler(CommissionDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Placed ahead of the switch, so the progress layout disappears even if the message code
		// matches no case.
		activity.progressLayout.setVisibility(View.GONE);
		switch (msg.what) {
		case 0: {// 获取数据错误
			activity.loading = false;
			// An empty records means the very first request failed, so the list gives way to the
			// no-network layout; with rows already shown, the footer turns into the retry text.
			if (activity.records.size() == 0) {
				// 提示无网络
				activity.listView.setVisibility(View.GONE);
				activity.noWifiLayout.setVisibility(View.VISIBLE);
			} else {
				// 提示加载失败,重试
				activity.footerLoadingView.setVisibility(View.INVISIBLE);
				activity.footerText.setVisibility(View.VISIBLE);
				activity.footerText.setText(activity.context.getString(R.string.reload_error_setting_network));
			}
		}
			break;
		case 1: {// 无数据
			activity.loading = false;
			// The task posts 1 straight after 2 for a short page, so with rows present this branch
			// only replaces the footer with the end text.
			if (activity.records.size() == 0) {
				TextView emptyTextView = new TextView(activity.context);
				LayoutParams layoutParams = new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				emptyTextView.setLayoutParams(layoutParams);
				emptyTextView.setText(activity.context.getResources().getString(R.string.no_one_commission));
				emptyTextView.setGravity(Gravity.CENTER);
				emptyTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				// Left GONE at first because ListView, once given it through setEmptyView, shows
				// it on its own while the adapter is empty.
				emptyTextView.setVisibility(View.GONE);
				((ViewGroup) activity.listView.getParent())
						.addView(emptyTextView);
				activity.listView.setEmptyView(emptyTextView);
			} else {
				// "已经到底了"
				activity.footerLoadingView.setVisibility(View.GONE);
				activity.footerText.setVisibility(View.VISIBLE);
				activity.footerText.setText(activity.context.getString(R.string.end));
			}
		}
			break;
		case 2: {// 有数据
			activity.loading = false;
			// The task rebuilds groupList from every record, so setData swaps in the complete
			// grouped list; the footer spinner is shown again for the next page.
			activity.adapter.setData(activity.groupList);
			activity.listView.setVisibility(View.VISIBLE);
			activity.noWifiLayout.setVisibility(View.GONE);
			activity.footerLoadingView.setVisibility(View.VISIBLE);
			activity.footerText.setVisibility(View.GONE);
		}
			break;
		}
	}

}

/*
 * Applies the result of an income-list load to the activity's views. Code 0 is a request error, 1
 * means no more data and 2 means success. Codes 0 and 1 branch on whether incomeList is still
 * empty. An empty list gets a whole-screen error or empty view. A list that already has rows keeps
 * them and only changes the footer.
 */
package com.dalmetra.miguo.activity;

import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalmetra.miguo.R;

class IncomeDetailHandler extends Handler {

    final IncomeDetailActivity activity;

    IncomeDetailHandler(IncomeDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Runs for every message, even unknown codes, before the switch.
        this.activity.progressLayout.setVisibility(View.GONE);
        switch (msg.what) {
            case 0:// 请求错误
                this.activity.isLoading = false;
                // With no rows yet, the no-network layout replaces the list. Otherwise the loaded
                // rows stay and the footer shows a reload hint.
                if (this.activity.incomeList.size() == 0) {
                    this.activity.listView.setVisibility(View.GONE);
                    this.activity.noWifiLayout.setVisibility(View.VISIBLE);
                } else {
                    this.activity.loadingView.setVisibility(View.INVISIBLE);
                    this.activity.footerTextView.setVisibility(View.VISIBLE);
                    this.activity.footerTextView.setText(R.string.reload_error_setting_network);
                }
                break;
            case 1:// 没有数据
                this.activity.isLoading = false;
                if (this.activity.incomeList.size() == 0) {
                    // Builds an empty-state TextView at runtime, adds it to the list's parent and
                    // registers it as the list's empty view. The ListView then shows it whenever
                    // the adapter has no items.
                    TextView emptyView = new TextView(this.activity.context);
                    emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    emptyView.setText(this.activity.context.getResources().getString(R.string.no_one_income));
                    emptyView.setGravity(Gravity.CENTER);
                    emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    // Starts hidden; setEmptyView decides its visibility from then on.
                    emptyView.setVisibility(View.GONE);
                    ((ViewGroup) this.activity.listView.getParent()).addView(emptyView);
                    this.activity.listView.setEmptyView(emptyView);
                } else {
                    this.activity.loadingView.setVisibility(View.GONE);
                    this.activity.footerTextView.setVisibility(View.VISIBLE);
                    this.activity.footerTextView.setText(R.string.end);
                }
                break;
            case 2:// 请求成功
                this.activity.isLoading = false;
                // groupDataList is the per-date grouping the loader rebuilt from all records so
                // far.
                this.activity.adapter.setData(this.activity.groupDataList);
                this.activity.listView.setVisibility(View.VISIBLE);
                this.activity.noWifiLayout.setVisibility(View.GONE);
                // The spinner is shown again for the next page. When the loader sends 1 right
                // after 2 for a short page, case 1 replaces it with the end text.
                this.activity.loadingView.setVisibility(View.VISIBLE);
                this.activity.footerTextView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
}

/*
 * Shows the withdrawal page: totals from AppConfig, plus three entries leading to withdrawal
 * history, income history and a withdrawal request screen. The layout is inflated once and reused,
 * and initViews binds the widgets a single time. refreshIncome refills the text when the activity
 * is created and on each resume, while updateMoneyInfo posts message 1 to a WithdrawalsHandler.
 */
package com.dalmetra.miguo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalmetra.miguo.R;
import com.dalmetra.miguo.activity.CashedDetailActivity;
import com.dalmetra.miguo.activity.IncomeDetailActivity;
import com.dalmetra.miguo.activity.RequestWithdrawalsActivity;
import com.dalmetra.miguo.application.CashApplication;
import com.dalmetra.miguo.base.BaseFragment;
import com.dalmetra.miguo.model.AppConfig;
import com.dalmetra.miguo.util.DebugLog;
import com.dalmetra.miguo.util.EventReporter;

public class WithdrawalsFragment extends BaseFragment implements
		View.OnClickListener {
	private View rootView;
	private RelativeLayout withdrawalsDetailLayout;
	private RelativeLayout incomeDetailLayout;
	private TextView availableIncomeText;
	private TextView withdrawalsDetailText;
	private TextView incomeDetailText;
	private TextView allIncomeText;
	private TextView raisedIncomeText;
	private Button requestButton;
	private boolean initialized;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses the cached view and detaches it from any previous parent, since a view can have
		// only one parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_withdrawals,
					container, false);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}
		// Keeps widget lookups and listener wiring to a single run per instance.
		if (!initialized) {
			initViews();
		}
		return rootView;
	}

	private void initViews() {
		initialized = true;
		withdrawalsDetailLayout = (RelativeLayout) rootView
				.findViewById(R.id.rl_withdrawals_detailed);
		incomeDetailLayout = (RelativeLayout) rootView
				.findViewById(R.id.rl_income_detailed);

		availableIncomeText = (TextView) rootView
				.findViewById(R.id.tv_available_income);
		allIncomeText = (TextView) rootView.findViewById(R.id.tv_all_income);
		raisedIncomeText = (TextView) rootView
				.findViewById(R.id.tv_raised_income);

		withdrawalsDetailText = (TextView) rootView
				.findViewById(R.id.withdrawals_detailed);
		incomeDetailText = (TextView) rootView.findViewById(R.id.income_detailed);
		requestButton = (Button) rootView.findViewById(R.id.btn_request_withdrawals);

		withdrawalsDetailLayout.setOnClickListener(this);
		incomeDetailLayout.setOnClickListener(this);
		requestButton.setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		refreshIncome();
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshIncome();
	}

	/**
	 * Runs only while attached, because getString needs a host. Each value is concatenated as
	 * AppConfig holds it, with no fixed decimal formatting, followed by the currency string: a
	 * lastIncome of 1.5 reads as 1.5 followed by that string.
	 */
	final void refreshIncome() {
        if (isAdded()) {
            AppConfig appConfig = CashApplication.getInstance().getSettings();
            allIncomeText.setText(appConfig.totalIncome + getString(R.string.yuan));
            raisedIncomeText.setText(appConfig.cashedIncome + getString(R.string.yuan));
            availableIncomeText.setText(appConfig.availableIncome + getString(R.string.yuan));
            // The two detail rows show lastCashed and lastIncome beside their links.
            withdrawalsDetailText.setText(appConfig.lastCashed + getString(R.string.yuan));
            incomeDetailText.setText(appConfig.lastIncome + getString(R.string.yuan));
        }
	}

	@Override
	public void onClick(View v) {
		// Each entry opens its screen and then reports a click with a fixed label.
		switch (v.getId()) {
		case R.id.rl_withdrawals_detailed:
			startActivity(new Intent(context, CashedDetailActivity.class));
			EventReporter.reportEvent(context, EventReporter.eventPage,
					EventReporter.click, "提现明细");
			break;
		case R.id.rl_income_detailed:
			startActivity(new Intent(context, IncomeDetailActivity.class));
			EventReporter.reportEvent(context, EventReporter.eventPage,
					EventReporter.click, "收入明细");
			break;
		case R.id.btn_request_withdrawals:
			startActivity(new Intent(context, RequestWithdrawalsActivity.class));
			EventReporter.reportEvent(context, EventReporter.eventPage,
					EventReporter.click, "申请提现");
			break;
		}
	}
	

	Handler handler = new WithdrawalsHandler(this);
	

	/**
	 * Only enqueues message 1 on handler; the refresh itself happens when WithdrawalsHandler
	 * processes that message on its looper.
	 */
	public void updateMoneyInfo() {
		DebugLog.info("updateMoneyInfo", "数据更新");
		handler.sendEmptyMessage(1);
	}

	

}

/*
 * Shows the apprentice page: income totals read from the application's DataHelper, a copyable
 * invite code, links to detail and help screens, and a share dialog for recruiting. The layout is
 * inflated once and reused across onCreateView calls. initViews binds the widgets and click
 * listeners only on the first pass. refreshInfo fills the text when the activity is created and
 * again on every resume, while updateMoneyInfo posts message 1 to an ApprenticeHandler. Clicks go
 * through onClick, and the share dialog calls back into onTargetSelected with the chosen target's
 * id, which then reads the invite fields from DataHelper.
 */
package com.dalmetra.miguo.fragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalmetra.miguo.R;
import com.dalmetra.miguo.activity.ApprenticeDetailActivity;
import com.dalmetra.miguo.activity.CommissionDetailActivity;
import com.dalmetra.miguo.activity.HelpActivity;
import com.dalmetra.miguo.activity.SharedModelActivity;
import com.dalmetra.miguo.application.CashApplication;
import com.dalmetra.miguo.base.BaseFragment;
import com.dalmetra.miguo.dialog.ShareDialog;
import com.dalmetra.miguo.model.DataHelper;
import com.dalmetra.miguo.util.AppInstallChecker;
import com.dalmetra.miguo.util.EventReporter;
import com.dalmetra.miguo.util.DebugLog;
import com.dalmetra.miguo.util.ShareUtil;
import com.dalmetra.miguo.util.ToastUtil;

public class ApprenticeFragment extends BaseFragment implements View.OnClickListener,
		ShareDialog.OnShareTargetListener {
	/**
	 * Cached inflated layout, kept for the fragment's lifetime so that later onCreateView calls
	 * return the same view and the widget fields bound to it stay valid.
	 */
	private View rootView;
	private RelativeLayout apprenticeDetailLayout;
	private RelativeLayout commissionDetailLayout;
	private RelativeLayout profitRuleLayout;
	private RelativeLayout rewardRuleLayout;
	private RelativeLayout quickApprenticeLayout;
	private RelativeLayout apprenticeIdLayout;

	private TextView apprenticeRewardText;
	private TextView commissionRewardText;
	private TextView apprenticeIncomeText;
	private TextView allRewardText;
	private TextView myApprenticeIdText;

	private Button goApprenticeButton;
	/**
	 * Set by initViews so that widget lookup and listener wiring run once per fragment instance,
	 * even when onCreateView runs again.
	 */
	private boolean initialized;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with attachToRoot false because the fragment manager adds the returned view to
		// its container itself.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_apprentice,
					container, false);
		}
		// A reused view may still hang off its previous container, and a view can have only one
		// parent, so the old parent's children are cleared before the view is handed back.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}
		if (!initialized) {
			initViews();
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// First fill of the figures once the hosting activity exists; onResume repeats it each
		// time the page comes back.
		refreshInfo();
	}

	/**
	 * Looks up every widget in rootView and routes all clickable rows and the button to onClick,
	 * so rootView must already be inflated when this runs.
	 */
	private void initViews() {
		initialized = true;
		apprenticeDetailLayout = (RelativeLayout) rootView
				.findViewById(R.id.rl_apprentice_detailed);
		commissionDetailLayout = (RelativeLayout) rootView
				.findViewById(R.id.rl_commission_detailed);
		rewardRuleLayout = (RelativeLayout) rootView
				.findViewById(R.id.rl_apprentice_reward_rule);
		quickApprenticeLayout = (RelativeLayout) rootView
				.findViewById(R.id.rl_quick_apprentice);
		goApprenticeButton = (Button) rootView
				.findViewById(R.id.btn_go_apprentice);
		profitRuleLayout = (RelativeLayout) rootView
				.findViewById(R.id.rl_apprentice_profit_rule);
		apprenticeIdLayout = (RelativeLayout) rootView
				.findViewById(R.id.rl_apprentice_id);

		apprenticeRewardText = (TextView) rootView
				.findViewById(R.id.tv_apprentice_reward);
		commissionRewardText = (TextView) rootView
				.findViewById(R.id.tv_commission_reward);
		apprenticeIncomeText = (TextView) rootView
				.findViewById(R.id.tv_apprentice_income);
		allRewardText = (TextView) rootView
				.findViewById(R.id.tv_apprentice_all_reward);
		myApprenticeIdText = (TextView) rootView
				.findViewById(R.id.my_apprentice_id);

		apprenticeDetailLayout.setOnClickListener(this);
		commissionDetailLayout.setOnClickListener(this);
		goApprenticeButton.setOnClickListener(this);
		profitRuleLayout.setOnClickListener(this);
		apprenticeIdLayout.setOnClickListener(this);
		rewardRuleLayout.setOnClickListener(this);
		quickApprenticeLayout.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshInfo();
	}

	/**
	 * Reads the current totals from the shared DataHelper and writes them into the text fields. It
	 * is skipped while the fragment isn't attached, because getString needs a host.
	 */
	final void refreshInfo() {
        if (isAdded()) {
            DataHelper helper = CashApplication.getInstance().getDataHelper();
            // Formats to two decimals: a commissionIncome of 3.456 shows as 3.46 followed by the
            // currency string.
            commissionRewardText.setText(String.format("%.2f", helper.commissionIncome) + getString(R.string.yuan));
            apprenticeIncomeText.setText(String.format("%.2f", helper.apprenticeIncome) + getString(R.string.yuan));
            apprenticeRewardText.setText(getString(R.string.reward_rule_yuan));
            // The total is computed here rather than stored: an apprenticeIncome of 1.5 plus a
            // commissionIncome of 2.25 shows as 3.75.
            allRewardText.setText(String.format("%.2f", helper.apprenticeIncome + helper.commissionIncome) + getString(R.string.yuan));
            // Shows the user's own code; the copy row in onClick reads it back from this field.
            myApprenticeIdText.setText(helper.myApprenticeCode);
        }
	}

	@Override
	public void onClick(View v) {
		// Each branch opens a screen or dialog and then reports a click event with a fixed label;
		// ids not listed here are ignored.
		switch (v.getId()) {
		case R.id.rl_apprentice_detailed:
			startActivity(new Intent(context, ApprenticeDetailActivity.class));
			EventReporter.reportEvent(context, EventReporter.eventPage,
					EventReporter.click, "收徒明细");
			break;
		case R.id.rl_commission_detailed:
			startActivity(new Intent(context, CommissionDetailActivity.class));
			EventReporter.reportEvent(context, EventReporter.eventPage,
					EventReporter.click, "提成明细");
			break;
		case R.id.rl_apprentice_reward_rule:
			// HelpActivity is driven by its title and url extras; the profit-rule row below uses
			// the same pattern with a different page.
			Intent howIntent = new Intent(context, HelpActivity.class);
			howIntent.putExtra("title", context.getString(R.string.how_to_apprentice));
			howIntent.putExtra("url", "http://api.rewards.example/web/apprenhow");
			startActivity(howIntent);
			EventReporter.reportEvent(context, EventReporter.eventPage,
					EventReporter.click, "如何收徒");
			break;
		case R.id.rl_apprentice_profit_rule:
			Intent ruleIntent = new Intent(context, HelpActivity.class);
			ruleIntent.putExtra("title", context.getString(R.string.reward_rule));
			ruleIntent.putExtra("url", "http://api.rewards.example/web/apprenreward");
			startActivity(ruleIntent);
			EventReporter.reportEvent(context, EventReporter.eventPage,
					EventReporter.click, "收徒收益规则");
			break;
		case R.id.rl_apprentice_id:
			// Copies only a non-empty trimmed code, so nothing is copied before refreshInfo has
			// filled the field. The click event is reported either way.
			if (!TextUtils.isEmpty(myApprenticeIdText.getText().toString().trim())) {
				ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		        cmb.setText(myApprenticeIdText.getText().toString().trim());
		        ToastUtil.show(context, context.getString(R.string.copy_to_clipboard));
			}
			EventReporter.reportEvent(context, EventReporter.eventPage,
					EventReporter.click, "我的收徒码");
			break;
		case R.id.rl_quick_apprentice:
			startActivity(new Intent(context, SharedModelActivity.class));
			EventReporter.reportEvent(context, EventReporter.eventPage,
					EventReporter.click, "收徒推广宣传语");
			break;
		case R.id.btn_go_apprentice:
			// This fragment is the dialog's listener, so the chosen target comes back through
			// onTargetSelected. Here the dialog also shows a QR code.
			ShareDialog dialog = new ShareDialog(context, this);
			dialog.setTitle(R.string.press_shared_scan_code_apprent);
			dialog.showQrcode(true);
			dialog.show();
			EventReporter.reportEvent(context, EventReporter.eventPage,
					EventReporter.click, "立即收徒");
			break;
		}
	}

	Handler handler = new ApprenticeHandler(this);
	
	/**
	 * Does no update itself: it enqueues message 1 on handler, and whatever ApprenticeHandler does
	 * with it runs when that message is processed.
	 */
	public void updateMoneyInfo() {
		DebugLog.info("updateMoneyInfo", "数据更新");
		handler.sendEmptyMessage(1);
	}

	@Override
	public void onTargetSelected(int key) {
		// Every share target uses the invite title, content, image and link from DataHelper, read
		// at the moment a target is selected.
		DataHelper dataHelper = CashApplication.getInstance().getDataHelper();
		switch (key) {
            case R.id.share_to_wechat_friend:
                // Sharing requires the target app, checked by its package name; when it is
                // missing, a toast says so. The event is reported in both cases.
                if (AppInstallChecker.isInstalled(context, "com.tencent.mm")) {
                    ShareUtil sharedUtil = new ShareUtil(activity);
                    // The last argument is the only difference from the next case: true here,
                    // false there.
                    sharedUtil.shareToWechat(
                            dataHelper.inviteTitle,
                            dataHelper.inviteContent,
                            dataHelper.inviteImageUrl, dataHelper.inviteUrl, true);
                } else {
                    ToastUtil.show(context, R.string.wx_not_install);
                }
                EventReporter.reportEvent(context,
                        EventReporter.eventPage, EventReporter.click,
                        "到微信好友收徒");
                break;
            case R.id.share_to_wechat_moment:
                if (AppInstallChecker.isInstalled(context, "com.tencent.mm")) {
                    ShareUtil sharedUtil = new ShareUtil(activity);
                    sharedUtil.shareToWechat(
                            dataHelper.inviteTitle,
                            dataHelper.inviteContent,
                            dataHelper.inviteImageUrl, dataHelper.inviteUrl, false);
                } else {
                    ToastUtil.show(context, R.string.wx_not_install);
                }
                EventReporter.reportEvent(context,
                        EventReporter.eventPage, EventReporter.click,
                        "到朋友圈收徒");
                break;
            case R.id.share_to_sina:
                // Same installed-package check for this app. Note that shareToWeibo takes the
                // image and link before the title and content.
                if (AppInstallChecker.isInstalled(context, "com.sina.weibo")) {
                    ShareUtil sharedUtil = new ShareUtil(activity);
                    sharedUtil.shareToWeibo(dataHelper.inviteImageUrl, dataHelper.inviteUrl,
                            dataHelper.inviteTitle,
                            dataHelper.inviteContent);
                } else {
                    ToastUtil.show(context, R.string.weibo_not_install);
                }
                EventReporter.reportEvent(context,
                        EventReporter.eventPage, EventReporter.click,
                        "到微博收徒");
                break;
            case R.id.share_to_qq_friend:
                // This case and the next share without any install check and take the title,
                // content, link, then the image.
                ShareUtil sharedUtil = new ShareUtil(activity);
                sharedUtil.shareToQQ(dataHelper.inviteTitle, dataHelper.inviteContent, dataHelper.inviteUrl, dataHelper.inviteImageUrl);
                EventReporter.reportEvent(context, EventReporter.eventPage,
                        EventReporter.click, "到QQ好友收徒");
                break;
            case R.id.share_to_qq_zone:
                ShareUtil zoneShareUtil = new ShareUtil(activity);
                zoneShareUtil.shareToQzone(dataHelper.inviteTitle, dataHelper.inviteContent, dataHelper.inviteUrl, dataHelper.inviteImageUrl);
                EventReporter.reportEvent(context, EventReporter.eventPage,
                        EventReporter.click, "到QQ空间收徒");
                break;
            case R.id.share_copy_link:
                // Puts the title, content and link on separate lines so the whole invite can be
                // pasted anywhere.
                ClipboardManager cmb = (ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(dataHelper.inviteTitle + "\n" + dataHelper.inviteContent
                        + "\n" + dataHelper.inviteUrl);
                ToastUtil.show(context, context.getString(R.string.copy_to_clipboard));
                EventReporter.reportEvent(context, EventReporter.eventPage,
                        EventReporter.click, "复制链接收徒");
                break;
		}

	}
}

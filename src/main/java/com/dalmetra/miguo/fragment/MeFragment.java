/*
 * Runs the profile page: a header with name, ID and avatar taken from the app settings, a menu
 * list whose taps go to MeItemClickListener, and two dialogs, one for sharing and one for binding
 * to a master's code. A confirmed master code is first compared with the user's own code. It is
 * then either sent straight away or held in apprenticeCode until the phone-binding screen returns.
 * The request runs on a new thread through UrlResponseTask. handler holds a MeMessageHandler whose
 * messages 1, 2 and 3 cover bind success, a network error and a text carried in obj.
 */
package com.dalmetra.miguo.fragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmetra.miguo.MainActivity;
import com.dalmetra.miguo.R;
import com.dalmetra.miguo.activity.BindPhoneActivity;
import com.dalmetra.miguo.adapter.MeAdapter;
import com.dalmetra.miguo.api.CommonParams;
import com.dalmetra.miguo.application.CashApplication;
import com.dalmetra.miguo.base.BaseFragment;
import com.dalmetra.miguo.dialog.ApprenticeDialog;
import com.dalmetra.miguo.dialog.ShareDialog;
import com.dalmetra.miguo.image.CircularImage;
import com.dalmetra.miguo.model.AppConfig;
import com.dalmetra.miguo.util.AppInstallChecker;
import com.dalmetra.miguo.util.CounterStore;
import com.dalmetra.miguo.util.EncryptUtil;
import com.dalmetra.miguo.util.EventReporter;
import com.dalmetra.miguo.util.ImageLoader;
import com.dalmetra.miguo.util.ShareUtil;
import com.dalmetra.miguo.util.ToastUtil;

import java.net.URLEncoder;

import org.json.JSONObject;

public class MeFragment extends BaseFragment implements
		ApprenticeDialog.OnMasterIdConfirmedListener,
		ShareDialog.OnShareTargetListener {
	private String[] menuItems;
	private View rootView;
	private ListView listView;
	/**
	 * Package-visible so MeMessageHandler can refresh it; each run of initList replaces it with a
	 * new adapter.
	 */
	MeAdapter settingsAdapter;
	/**
	 * Both dialogs are stored here by MeItemClickListener so that onDestroy can dismiss any that
	 * are still showing.
	 */
	ShareDialog shareDialog;
	ApprenticeDialog apprenticeDialog;
	private boolean initialized;

	private CircularImage headImage;

	private TextView nameText;

	private TextView idText;
	/**
	 * Set to true in onResume once the settings hold a phone. MeItemClickListener and onConfirm
	 * read it to decide whether to send the user to BindPhoneActivity.
	 */
	boolean isPhoneBound;
	/**
	 * TASK_READ flag as read in onCreate; onResume compares the stored value with this snapshot to
	 * decide whether to refresh the adapter.
	 */
	private boolean taskRead;
	/**
	 * Last code confirmed in the dialog, kept so that onActivityResult and MeMessageHandler can
	 * use it after the asynchronous step finishes.
	 */
	String apprenticeCode;
	/**
	 * Request code for BindPhoneActivity, matched in onActivityResult.
	 */
	private final int bindPhoneRequestCode = 101;
	/**
	 * Set through setMainActivity. MainRefreshCallback dereferences it after a successful bind, so
	 * it must be set before then.
	 */
	MainActivity mainActivity;
	public final static int TYPE_ONE = 1;
	public final static int TYPE_TWO = 2;
	public final static int TYPE_THREE = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		taskRead = CounterStore.getBoolean(context, "TASK_READ", false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_me, container, false);
		}
		// Detaches the cached view from any previous parent before handing it back, since a view
		// can have only one parent.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}
		if (!initialized) {
			// initViews must run first because initList uses listView.
			initViews();
			initList();
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// A non-empty phone in the settings marks the phone as bound and rebuilds the list so that
		// it is redrawn with the new state.
		if (!TextUtils.isEmpty(CashApplication.getInstance().getSettings().phone)) {
			isPhoneBound = true;
			initList();
		}
		// Refreshes only when the stored flag differs from the snapshot taken in onCreate.
		boolean check = CounterStore.readBoolean(context, "TASK_READ");
		if (taskRead != check) {
			settingsAdapter.notifyDataSetChanged();
		}
	}

	private void initViews() {
		initialized = true;
		listView = (ListView) rootView.findViewById(R.id.me_listview);

		// setOverScrollMode exists from API level 9, hence the version check.
		if (Build.VERSION.SDK_INT > 8) {
			listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		final AppConfig settings = CashApplication.getInstance().getSettings();
		nameText = (TextView) rootView.findViewById(R.id.fragment_me_name);
		idText = (TextView) rootView.findViewById(R.id.fragment_me_id);
		// An empty name or invite code leaves the layout's default text in place.
		if (!TextUtils.isEmpty(settings.userName)) {
			nameText.setText(settings.userName);
		}
		if (!TextUtils.isEmpty(settings.inviteCode)) {
			idText.setText("ID:" + settings.inviteCode);
		}

		headImage = (CircularImage) rootView.findViewById(R.id.img_round_head);

		ImageLoader.display(context, headImage, settings.avatarUrl);

	}

	/**
	 * Builds a fresh MeAdapter from the settings string array and attaches the click listener. The
	 * positions in that array are what MeItemClickListener switches on.
	 */
	private void initList() {
		menuItems = getResources().getStringArray(R.array.settings);
		settingsAdapter = new MeAdapter(context, menuItems);
		listView.setAdapter(settingsAdapter);

		listView.setOnItemClickListener(new MeItemClickListener(this));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses dialogs still on screen so their windows don't outlive the fragment.
		if (null != shareDialog && shareDialog.isShowing()) {
			shareDialog.dismiss();
		}

		if (null != apprenticeDialog && apprenticeDialog.isShowing()) {
			apprenticeDialog.dismiss();
		}
	}

	@Override
	public void onTargetSelected(int key) {
		// Shares the app link using the share fields from AppConfig, with per-target install
		// checks, toasts and event reporting.
		AppConfig settings = CashApplication.getInstance().getSettings();
		switch (key) {
            case R.id.share_to_wechat_friend:
                if (AppInstallChecker.isInstalled(context, "com.tencent.mm")) {
                    ShareUtil sharedUtil = new ShareUtil(activity);
                    // This case takes its image from a string resource, while the other cases use
                    // settings.shareImageUrl.
                    sharedUtil.shareToWechat(
                            settings.shareTitle,
                            settings.shareDesc, getString(R.string.share_image_url), settings.shareLink, true);
                } else {
                    ToastUtil.show(context, R.string.wx_not_install);
                }
                EventReporter.reportEvent(context,
                        EventReporter.eventPage, EventReporter.click,
                        "分享到微信好友");
                break;
            case R.id.share_to_wechat_moment:
                if (AppInstallChecker.isInstalled(context, "com.tencent.mm")) {
                    ShareUtil sharedUtil = new ShareUtil(activity);
                    sharedUtil.shareToWechat(
                            settings.shareTitle,
                            settings.shareDesc,
                            settings.shareImageUrl, settings.shareLink, false);
                } else {
                    ToastUtil.show(context, R.string.wx_not_install);
                }
                EventReporter.reportEvent(context,
                        EventReporter.eventPage, EventReporter.click,
                        "分享到朋友圈");
                break;
            case R.id.share_to_sina:
                if (AppInstallChecker.isInstalled(context, "com.sina.weibo")) {
                    ShareUtil sharedUtil = new ShareUtil(activity);
                    sharedUtil.shareToWeibo(settings.shareImageUrl, settings.shareLink,
                            settings.shareTitle,
                            settings.shareDesc);
                } else {
                    ToastUtil.show(context, R.string.weibo_not_install);
                }
                EventReporter.reportEvent(context,
                        EventReporter.eventPage, EventReporter.click,
                        "分享到微博");
                break;
            case R.id.share_to_qq_friend:
                ShareUtil sharedUtil = new ShareUtil(activity);
                sharedUtil.shareToQQ(settings.shareTitle, settings.shareDesc, settings.shareLink, settings.shareImageUrl);
                EventReporter.reportEvent(context, EventReporter.eventPage,
                        EventReporter.click, "分享到QQ好友");
                break;
            case R.id.share_to_qq_zone:
                ShareUtil zoneShareUtil = new ShareUtil(activity);
                zoneShareUtil.shareToQzone(settings.shareTitle, settings.shareDesc, settings.shareLink, settings.shareImageUrl);
                EventReporter.reportEvent(context, EventReporter.eventPage,
                        EventReporter.click, "分享到QQ空间");
                break;
            case R.id.share_copy_link:
                ClipboardManager cmb = (ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                // Title, description and link are joined by newlines.
                cmb.setText(settings.shareTitle + "\n" + settings.shareDesc
                        + "\n" + settings.shareLink);
                ToastUtil.show(context, R.string.copy_to_clipboard);
                EventReporter.reportEvent(context, EventReporter.eventPage,
                        EventReporter.click, "分享到复制链接");
                break;

		}
	}

	@Override
	public void onConfirm(int key, String code) {
		// Only the apprentice button key is handled; any other key does nothing.
		switch (key) {
		case R.id.btn_dialog_apprentice:
			EventReporter.reportEvent(context, EventReporter.eventPage,
					EventReporter.click, "拜师按钮");

			// 拜师操作

			apprenticeCode = code;

			// Binding to one's own code is refused before any request is sent, also before the
			// phone-binding screen.
			if (apprenticeCode.equals(CashApplication.getInstance()
					.getDataHelper().myApprenticeCode)) {
				ToastUtil.show(context, R.string.apprent_dont_self);
				return;
			}

			// apprenticeCode was stored above so that onActivityResult can bind it after the
			// phone-binding screen returns.
			if (!isPhoneBound) {
				ToastUtil.show(context, R.string.apprentice_must_bind_phone);
				startActivityForResult(new Intent(context, BindPhoneActivity.class),
						bindPhoneRequestCode);
				return;
			}
			// The phone is already bound, so the bind request goes out now.
			bindApprentice(apprenticeCode);

			break;
		}

	}

	/**
	 * Starts a new thread running UrlResponseTask with this fragment and the code, so this call
	 * returns at once.
	 */
	private void bindApprentice(final String code) {
		new Thread(new UrlResponseTask(this, code)).start();
	}

	/**
	 * Builds the bind request URL. The common parameters JSON, plus master_code, is serialized,
	 * encrypted with EncryptUtil, then URL-encoded as UTF-8 so the ciphertext survives as a query
	 * value. If any step throws, the stack trace is printed and the URL is returned with an empty
	 * info value.
	 */
	final String buildApprenticeUrl(String code) {
		String url = "http://api.rewards.example/api2/appren_master?info=";
		try {
			JSONObject params = CommonParams.buildCommonParams(context);
			params.put("master_code", code);
			String json = params.toString();
			String encrypted = EncryptUtil.encrypt(json);
			String param = URLEncoder.encode(encrypted, "utf-8");
			url = "http://api.rewards.example/api2/appren_master?info=" + param;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Binds the code held from onConfirm only when the phone screen returns result code 200;
		// any other result sends no bind request.
		if (requestCode == bindPhoneRequestCode && resultCode == 200) {
			bindApprentice(apprenticeCode);
		}
	}

	/**
	 * Handler whose messages 1, 2 and 3 mean bind success, a network error and a text in msg.obj;
	 * see MeMessageHandler.
	 */
	Handler handler = new MeMessageHandler(this);

	public void setMainActivity(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}
}

/*
 * Hosts the offer wall WebView for a host app. It takes the app key, user id and language from the
 * launching intent and stores the key and id in AppConfig's static fields. When a language other
 * than the default is asked for, it changes the resource locale and restarts itself. Otherwise it
 * loads the wall URL, keeps the banner title in step with the page, and lets page script ask for a
 * reload through the "wst" interface. Back walks the page history before it closes the activity.
 */
package com.valmetra.sdk.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebChromeClient.CustomViewCallback;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.widget.TextView;

import com.valmetra.sdk.R;
import com.valmetra.sdk.activity.widget.PopupView;
import com.valmetra.sdk.util.AppConfig;
import com.valmetra.sdk.util.Logger;
import com.valmetra.sdk.util.StringUtils;

import java.util.Locale;

public class TaskWallActivity extends BaseActivity implements OnClickListener {
	protected static final String TAG = "TaskWallActivity";
	private TextView bannerLeft;
	WebView webView;
	PopupView popupView;
	private String language ;
	TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.adwall_activity_task_wall);
		
		String appKey = getIntent().getStringExtra(AppConfig.EXTRA_APP_KEY);
		String userId = getIntent().getStringExtra(AppConfig.EXTRA_USER_ID);
		// A missing or empty language extra falls back to AppConfig.DEFAULT_LANGUAGE.
		language = StringUtils.isEmpty(getIntent().getStringExtra(AppConfig.EXTRA_LANGUAGE)) ? AppConfig.DEFAULT_LANGUAGE : getIntent().getStringExtra(AppConfig.EXTRA_LANGUAGE);
		// Without an app key, only a dialog is shown; setup stops here and webView stays null.
		if (StringUtils.isEmpty(appKey)) {
			new AlertDialog.Builder(TaskWallActivity.this).setTitle(getResources().getString(R.string.offwow_dialog_title))
					.setMessage(getResources().getString(R.string.offwow_dialog_msg))
					.setPositiveButton(getResources().getString(R.string.offwow_dialog_btn),new DialogOkListener(TaskWallActivity.this)).create()
					.show();

			return;
		}
		// An empty user id is replaced by AppConfig's default id for this context.
		String uid = StringUtils.isEmpty(userId) ? AppConfig.getDefaultUserId(TaskWallActivity.this)
				: userId;
		AppConfig.getDefaultUserId(TaskWallActivity.this);
		// Stored statically so that switchLanguage can pass them on to the relaunched instance.
		AppConfig.appKey = appKey;
		AppConfig.userId = uid;		
		initViews();
		switchLanguage();
		bindListeners();
	}
	
	
	public void switchLanguage() {
		Logger.log("OffWowContants.CURR_LANGUAGE:"
				+ AppConfig.currentLanguage + " == "
				+  AppConfig.ALT_LANGUAGE + " == "
				+  AppConfig.DEFAULT_LANGUAGE);
		// The relaunched instance finds currentLanguage already equal to language and skips this
		// block, so the restart happens only once.
		if (!AppConfig.currentLanguage.equals(language)
				&&!language.equals(AppConfig.DEFAULT_LANGUAGE) ) {
			AppConfig.currentLanguage = language;

			Configuration config = getResources().getConfiguration();
			Resources resources = getResources();
			DisplayMetrics dm = resources.getDisplayMetrics();
			// Any language that is not the default sets the same locale; the language string
			// itself picks no locale.
			config.locale = Locale.TRADITIONAL_CHINESE;
			resources.updateConfiguration(config, dm);
			Intent intent = new Intent(getApplicationContext(),
					TaskWallActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra(AppConfig.EXTRA_APP_KEY, AppConfig.appKey);
			intent.putExtra(AppConfig.EXTRA_USER_ID, AppConfig.userId);
			intent.putExtra(AppConfig.EXTRA_LANGUAGE, language);
			// The current screen closes and a new instance starts with the same key, user id and
			// language.
			finish();
			startActivity(intent);

		}
	}
	
	private void initViews() {

		webView=(WebView) findViewById(R.id.adVer_webView);
		title=(TextView) findViewById(R.id.banner_title);
		bannerLeft = (TextView) findViewById(R.id.banner_left);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setPluginState(PluginState.ON);
		webSettings.setSupportZoom(false);
		webSettings.setAllowFileAccess(true); 
		webSettings.setBuiltInZoomControls(false); 
		 webSettings.setRenderPriority(RenderPriority.HIGH);
		 webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); 
		webSettings.setLayoutAlgorithm(LayoutAlgorithm.NORMAL);
		webSettings.setUseWideViewPort(true); 
		webSettings.setLoadWithOverviewMode(true); 
		webSettings.setSavePassword(true); 
		webSettings.setSaveFormData(true); 
		webSettings.setDomStorageEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webView.setWebChromeClient(new TaskWallChromeClient());
		// Loaded before the JavaScript interface is added below.
		webView.loadUrl(AppConfig.getTaskWallUrl(-1));
		// The page can call refresh through window.wst.
		webView.addJavascriptInterface(this, "wst");
		
	}

	private void bindListeners() {

		bannerLeft.setOnClickListener(this);
		webView.setWebViewClient(new TaskWallWebViewClient(this));

	}


	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.banner_left) {
			goBackOrFinish();
		}
	}

	public void goBackOrFinish() {
		// Each Back steps one page back; the activity closes only when no history is left.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView == null) return; // closed from the "no app key" dialog
		webView.removeAllViews();
		webView.destroy();
		webView = null;
	}

	

	@JavascriptInterface
	public void refresh() {
		// Script calls arrive off the UI thread, so the reload is posted to the WebView.
		webView.post(new RefreshRunnable(TaskWallActivity.this));
	}
	

	@Override
	public void onBackPressed() {
		goBackOrFinish();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the WebView history is stored in the bundle.
		webView.saveState(outState);
	}



	 @Override protected void onResume() { 
	        super.onResume(); 
	            
	    }
	 
	 @Override
	protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			Logger.log("onActivityResult");
			// Any result from a started activity reloads the wall so that it shows the current
			// offers.
			webView.reload();
			
		}
	class TaskWallChromeClient extends WebChromeClient {

		private int viewMode = 0;
		private CustomViewCallback customViewCallback;
		
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			super.onShowCustomView(view, callback);
			// Also calls the overload that takes a requested orientation, passing viewMode, which
			// stays 0.
			onShowCustomView(view, viewMode, callback);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);

		}

		@Override
		public void onReceivedTitle(WebView view, String pageTitle) {
			super.onReceivedTitle(view, pageTitle);
			// An empty title leaves the banner text as it is.
			if (!StringUtils.isEmpty(pageTitle))
				title.setText(pageTitle);
		}
		
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}
	}


}

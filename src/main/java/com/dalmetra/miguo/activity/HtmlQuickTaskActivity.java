/*
 * Loads the task's ad_download URL in an in-app WebView that has back, forward and refresh
 * buttons, and keeps every link navigation inside that same WebView. When a finished page's URL
 * contains the task's search word, one delayed message is posted to handler. The timerScheduled
 * and timerDone flags stop repeat loads from posting more than one. The back and forward buttons
 * are re-evaluated after each page finishes. The hardware back key walks the WebView history
 * before falling back to the default behaviour.
 */
package com.dalmetra.miguo.activity;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.dalmetra.miguo.R;
import com.dalmetra.miguo.base.BaseActivity;
import com.dalmetra.miguo.model.AdTaskItem;
import com.dalmetra.miguo.util.BannerHelper;
import com.dalmetra.miguo.util.DebugLog;

public class HtmlQuickTaskActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Task read from the launching intent's "advertInfo" extra. ad_download is the start URL and
	 * ad_searchword is the URL fragment that triggers the delayed message.
	 */
	AdTaskItem advertInfo;
	private ImageButton refreshButton;
	private ImageButton backButton;
	private ImageButton forwardButton;
	private WebView webView;
	private QuickTaskWebViewClient webViewClient;
	
	Handler handler = new HtmlQuickTaskHandler(this);
	
	/**
	 * A message is posted only while both flags are false. timerScheduled is set on the first
	 * post, so later matching pages add nothing.
	 */
	boolean timerScheduled, timerDone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_html_quick_task);
		setupWebView();
	}

	public void setupWebView() {
		// The cast assumes the extra is present, because the next line dereferences advertInfo
		// immediately.
		this.advertInfo = (AdTaskItem) this.getIntent().getSerializableExtra("advertInfo");
		BannerHelper.setBannerTitleWithBack(this, advertInfo.ad_name);
		refreshButton = (ImageButton) findViewById(R.id.main_omnibox_refresh);
		backButton = (ImageButton) findViewById(R.id.btn_back);
		forwardButton = (ImageButton) findViewById(R.id.btn_forward);
		webView = (WebView) findViewById(R.id.webview);
		webViewClient = new QuickTaskWebViewClient();
		
		WebSettings webSetting = webView.getSettings();
		webSetting.setJavaScriptEnabled(true);
		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSetting.setUseWideViewPort(true);
		webSetting.setLoadWithOverviewMode(true);
		webSetting.setSavePassword(true);
		webSetting.setSaveFormData(true);
		webSetting.setGeolocationEnabled(true);
		webSetting.setDomStorageEnabled(true);
		webSetting.setDefaultTextEncodingName("UTF-8");
		webSetting.setAllowContentAccess(true); // 是否可访问Content Provider的资源，默认值 true
		webSetting.setAllowFileAccess(true); // 是否可访问本地文件，默认值 true
		// 是否允许通过file url加载的Javascript读取本地文件，默认值 false
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			webSetting.setAllowFileAccessFromFileURLs(false);
			webSetting.setAllowUniversalAccessFromFileURLs(false);
		}
		
		webSetting.setAppCacheEnabled(true);
		webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSetting.setDatabaseEnabled(true);
		webSetting.setDomStorageEnabled(true);
		
		webSetting.setSupportZoom(true);
		webSetting.setBuiltInZoomControls(true);
		webSetting.setDisplayZoomControls(false);
		// Below API 19, image loading starts off and onPageFinished switches it on after the first
		// page, so only that first page's images are deferred.
		if (Build.VERSION.SDK_INT >= 19) {
			webSetting.setLoadsImagesAutomatically(true);
		} else {
			webSetting.setLoadsImagesAutomatically(false);
		}
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(new WebChromeClient());

		// WebView loading runs asynchronously, so the button listeners below are attached before
		// any onPageFinished callback can arrive.
		webView.loadUrl(advertInfo.ad_download);

		backButton.setOnClickListener(this);
		forwardButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);

		// History is empty before the first page, so both start disabled; onPageFinished enables
		// them as history grows.
		backButton.setEnabled(false);
		forwardButton.setEnabled(false);
	}

	class QuickTaskWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps link clicks in this WebView instead of
			// handing them to another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			DebugLog.info("load url", url);
			// This is a plain substring test, so a search word matching anywhere in the finished
			// URL (path or query) counts as a hit.
			if (url.contains(advertInfo.ad_searchword)) {
				Message message = Message.obtain();
				if (!timerDone && !timerScheduled) {
					timerScheduled = true;
					// Example: the first matching page posts the message due in 2000 ms, and a
					// reload of the same page a second later finds timerScheduled true and posts
					// nothing.
					handler.sendMessageDelayed(message, 2000);
				}
			}
			// Below API 19 images wait until the page's text has loaded.
			if (!view.getSettings().getLoadsImagesAutomatically()) {
				view.getSettings().setLoadsImagesAutomatically(true);
			}
			// History changes only on navigation, so this is the point where button state is
			// refreshed.
			if (webView.canGoForward()) {
				forwardButton.setEnabled(true);
			} else {
				forwardButton.setEnabled(false);
			}
			if (webView.canGoBack()) {
				backButton.setEnabled(true);
			} else {
				backButton.setEnabled(false);
			}
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				// A stale enabled button can be pressed with no history left, and that press just
				// disables it.
				backButton.setEnabled(false);
			}
			break;
		case R.id.btn_forward:
			if (webView.canGoForward()) {
				webView.goForward();
			} else {
				forwardButton.setEnabled(false);
			}
			break;
		case R.id.main_omnibox_refresh:
			webView.reload();
			break;
		default:
			break;
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		
		// The back key steps through WebView history first. Only on the first page does it reach
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);  
		}

		return handled;
	}

}

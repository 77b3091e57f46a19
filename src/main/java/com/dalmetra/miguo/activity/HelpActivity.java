/*
 * Hosts a WebView page whose title and address come from the "title" and "url" intent extras. An
 * AdTaskItem passed as "advertInfo" replaces both. Links open inside the same WebView. Downloads
 * either go through a DownloadChecker built from the advert or, with no advert, are handed to
 * whichever app handles ACTION_VIEW for the link.
 */
package com.dalmetra.miguo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalmetra.miguo.R;
import com.dalmetra.miguo.base.BaseActivity;
import com.dalmetra.miguo.model.AdTaskItem;
import com.dalmetra.miguo.util.BannerHelper;
import com.dalmetra.miguo.util.DownloadChecker;
import com.dalmetra.miguo.util.ImageLoader;

public class HelpActivity extends BaseActivity{

	private AdTaskItem advertInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		BannerHelper.setBannerTitleWithBack(this, getIntent().getStringExtra("title"));
		String url = getIntent().getStringExtra("url");
		
		advertInfo = (AdTaskItem) getIntent().getSerializableExtra("advertInfo");
		
		// An advert passed in overrides both the url and the title
		if(advertInfo != null){
			url = advertInfo.ad_download;
			BannerHelper.setBannerTitleWithBack(this, advertInfo.ad_name);
		}
		
		WebView webView = (WebView) findViewById(R.id.chrome_webView);
		WebSettings wsetting = webView.getSettings();
		wsetting.setJavaScriptEnabled(true);
		wsetting.setJavaScriptCanOpenWindowsAutomatically(true);
		wsetting.setCacheMode(WebSettings.LOAD_DEFAULT);
		wsetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		wsetting.setUseWideViewPort(true);
		wsetting.setLoadWithOverviewMode(true);
		wsetting.setSavePassword(true);
		wsetting.setSaveFormData(true);
		wsetting.setGeolocationEnabled(true);
		wsetting.setDomStorageEnabled(true);
		wsetting.setDefaultTextEncodingName("UTF-8");
		
		wsetting.setAllowContentAccess(true);
		wsetting.setAllowFileAccess(true);
		// These two setters exist only from API 16, hence the version check. With them off, pages
		// loaded from file URLs cannot read other file or cross-origin content.
		if(Build.VERSION.SDK_INT >= 16){
		    wsetting.setAllowFileAccessFromFileURLs(false);  
		    wsetting.setAllowUniversalAccessFromFileURLs(false);
		}
		wsetting.setAppCacheEnabled(true);
		wsetting.setDatabaseEnabled(true);
		wsetting.setDomStorageEnabled(true);
		webView.setWebViewClient(new HelpWebViewClient());
		webView.setWebChromeClient(new WebChromeClient());
		// With neither a url extra nor an advert, the WebView loads nothing.
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}
		webView.setWebViewClient(new HelpWebViewClient());
		webView.setOnKeyListener(new HelpKeyListener(this, webView));
		webView.setDownloadListener(new HelpDownloadListener());
	}
	
 	private class HelpWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps every followed link in this WebView
			// rather than in an external browser.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

	}

	class HelpDownloadListener implements DownloadListener{
		private HelpDownloadListener(){}

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			// For an advert, the icon bitmap is fetched first, and the advert's download field is
			// overwritten with the actual download URL. The checker is then fully configured, and
			// prepare and start are called in that order.
			if(advertInfo != null){
				DownloadChecker checker = new DownloadChecker(context);
				checker.setCallback(new HelpWebCallback(this));
				Bitmap bitmap = ImageLoader.getInstance(context).loadImage(advertInfo.ad_icon, null);
				advertInfo.ad_download = url;
				checker.setAdvertInfo(advertInfo);
				checker.setIcon(bitmap);
				checker.prepare();
				checker.start();
			}else{
				Uri uri = Uri.parse(url); // 指定网址
				Intent intent = new Intent(Intent.ACTION_VIEW, uri); // 定义Intent为浏览器功能
				startActivity(intent);
			}
		}
	}
}

/*
 * Shows help content in a JavaScript-enabled WebView, taken from the "url" intent extra or, when
 * that is empty, from a configured default.
 */
package com.valmetra.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.valmetra.sdk.R;
import com.valmetra.sdk.util.AppConfig;
import com.valmetra.sdk.util.StringUtils;

public class HelpActivity extends Activity {

	private WebView webView;
	private TextView bannerLeft;
	TextView bannerTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adwall_activity_help);
		initViews();
		
		String url = getIntent().getStringExtra("url");
		if(StringUtils.isEmpty(url)){
			url = AppConfig.getDefaultUrl();
		}
		// anything that is not an http, https or file URL is treated as inline HTML
		if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://")) {
			webView.loadUrl(url);
		}else{
			// With a null encoding the data is not treated as base64, and the charset comes from
			// the MIME type.
			webView.loadData(url, "text/html; charset=UTF-8", null);
		}
		
		bannerLeft.setOnClickListener(new BannerClickListener(this));

		webView.setWebChromeClient(new HelpChromeClient(this));
	}

	private void initViews() {
		webView = (WebView) findViewById(R.id.webView1);
		bannerLeft = (TextView) findViewById(R.id.banner_left);
		bannerTitle = (TextView) findViewById(R.id.banner_title);

		WebSettings settings = webView.getSettings();  
		// JavaScript runs both in loaded pages and in inline HTML.
		settings.setJavaScriptEnabled(true);  
		settings.setDefaultTextEncodingName("UTF-8");  
	}

	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView's children are removed and the view destroyed after the parent's onDestroy,
		// and the field is cleared so the destroyed view is not used again.
		webView.removeAllViews();
		webView.destroy();
		webView = null;
	}

}

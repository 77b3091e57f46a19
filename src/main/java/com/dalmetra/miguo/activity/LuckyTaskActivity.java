package com.dalmetra.miguo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dalmetra.miguo.R;
import com.dalmetra.miguo.api.CommonParams;
import com.dalmetra.miguo.base.BaseActivity;
import com.dalmetra.miguo.model.AdTaskItem;
import com.dalmetra.miguo.util.BannerHelper;
import com.dalmetra.miguo.util.EncryptUtil;
import com.dalmetra.miguo.util.EventReporter;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * The lucky task (ad_op_type 6). It fetches a token for the advert,
 * then shows the advert's page with that token in a WebView; a failure shows a text that
 * retries when tapped.
 */
public class LuckyTaskActivity extends BaseActivity {

	AdTaskItem advertInfo;
	View progressBar;
	TextView errorText;
	WebView webView;

	Handler handler = new LuckyTaskHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lucky_task);
		advertInfo = (AdTaskItem) getIntent().getSerializableExtra("advertInfo");
		BannerHelper.setBannerTitleWithBack(this, advertInfo.ad_name);
		progressBar = findViewById(R.id.progressBar);
		errorText = (TextView) findViewById(R.id.error_textview);
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.setOnKeyListener(new LuckyTaskKeyListener(this));
		errorText.setOnClickListener(new LuckyTaskRetryListener(this));
		requestToken();
	}

	/**
	 * Reports the token request and fetches the token on a worker thread.
	 */
	final void requestToken() {
		EventReporter.reportEvent(context, EventReporter.eventLuckyTask, EventReporter.getToken, advertInfo.ad_name);
		new Thread(new GetTokenTask(this)).start();
	}

	final String buildTokenUrl() {
		String url = "http://api.rewards.example/apiLucky/token?info=";
		try {
			JSONObject json = CommonParams.buildCommonParams(context);
			json.put("task_id", advertInfo.ad_id);
			String info = EncryptUtil.encrypt(json.toString());
			url += URLEncoder.encode(info, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * The advert's page (ad_download) with the token as its token parameter.
	 */
	final String buildCompleteUrl(String token) {
		return advertInfo.ad_download + "?token=" + token;
	}
}

/*
 * Builds the about screen. The Weibo, QQ group and WeChat text views each have their whole text
 * wrapped in a clickable span: WeiboLinkSpan, JoinGroupSpan and CopyToClipboardSpan. The QQ text
 * is first filled from the application settings. The installed version name is shown with a "V"
 * prefix.
 */
package com.dalmetra.miguo.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.dalmetra.miguo.R;
import com.dalmetra.miguo.application.CashApplication;
import com.dalmetra.miguo.base.BaseActivity;
import com.dalmetra.miguo.util.BannerHelper;

public class AboutActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		BannerHelper.setBannerTitleWithBack(this,  getString(R.string.me_str_about));
		
		TextView textview_weibo_name = (TextView) this.findViewById(R.id.textview_weibo_name);
		// The span must cover exactly the text the layout already put in the view, so that text is
		// read back before it is wrapped.
		String weibo_name = textview_weibo_name.getText().toString(); 
		SpannableString sp = new SpannableString(weibo_name);
		ClickableSpan clickableSpan = new WeiboLinkSpan(this);
		// The span runs from 0 to the full length, so a tap anywhere on the text triggers it.
		sp.setSpan(clickableSpan, 0, weibo_name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textview_weibo_name.setText(sp); 
		//setMovementMethod()使当前的TextView可以响应事件
		textview_weibo_name.setMovementMethod(LinkMovementMethod.getInstance());
		
		TextView textview_qq_name = (TextView) this.findViewById(R.id.textview_qq_name);
		// The group text is set from settings before it is read back, so the span covers the
		// runtime value rather than the layout placeholder.
		textview_qq_name.setText(CashApplication.getInstance().getSettings().qqGroup);
		String qq_name = textview_qq_name.getText().toString();
		SpannableString qq_sp = new SpannableString(qq_name);
		ClickableSpan qq_clickableSpan = new JoinGroupSpan(this);
		qq_sp.setSpan(qq_clickableSpan, 0, qq_name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textview_qq_name.setText(qq_sp);
		textview_qq_name.setMovementMethod(LinkMovementMethod.getInstance());
		
		TextView textview_wechat_name = (TextView) this.findViewById(R.id.textview_wechat_name);
		String wechat_name = textview_wechat_name.getText().toString(); 
		SpannableString wechat_name_sp = new SpannableString(wechat_name);
		ClickableSpan wechat_clickableSpan = new CopyToClipboardSpan(this);
		wechat_name_sp.setSpan(wechat_clickableSpan, 0, wechat_name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textview_wechat_name.setText(wechat_name_sp);
		textview_wechat_name.setMovementMethod(LinkMovementMethod.getInstance());
		
		TextView version = (TextView) findViewById(R.id.appcode_textview);
		try {
			// Flags 0 asks only for basic package info about this app itself. For example, a
			// versionName of "2.1" is shown as "V2.1".
			version.setText( "V" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, the version view keeps whatever text the layout gave
			// it.
			e.printStackTrace();
		}
	}
}

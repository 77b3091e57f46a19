/*
 * Binds a phone number in two steps: the get-code button checks the typed number and starts a
 * VcodeTask thread, and the OK button starts a BindPhoneTask thread with the entered code. The
 * number saved at get-code time is the one that gets submitted, so a submit relies on an earlier
 * get-code click. Both tasks receive this activity, and the package-visible URL builders encrypt
 * the request parameters. BindPhoneHandler is bound to this activity as its handler.
 */
package com.dalmetra.miguo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalmetra.miguo.R;
import com.dalmetra.miguo.api.CommonParams;
import com.dalmetra.miguo.base.BaseActivity;
import com.dalmetra.miguo.util.BannerHelper;
import com.dalmetra.miguo.util.EncryptUtil;
import com.dalmetra.miguo.util.EventReporter;
import com.dalmetra.miguo.util.ToastUtil;

import java.net.URLEncoder;

import org.json.JSONObject;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener{

	private EditText phoneInput,codeInput;
	private String phoneNumber,verifyCode;
	
	Button getCodeButton,okButton;
	
	public static final int MSG_SEND_FAILED = 0;
	public static final int MSG_COUNTDOWN_TICK = 1;
	public static final int MSG_CODE_SENT = 2;
	public static final int MSG_BIND_FAILED = 3;
	public static final int MSG_BOUND = 4;
	
	public static final int MSG_COUNTDOWN = 6;
	
	/**
	 * Guards submitBind so that repeated taps start only one bind thread while the flag is set.
	 */
	boolean submitting;
	int countdown = 120;
	
	Handler handler = new BindPhoneHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_phone);
		BannerHelper.setBannerTitleWithBack(this, getString(R.string.me_str_band_phone));
		initViews();
	}
	
	private void initViews(){
		
		phoneInput = (EditText) findViewById(R.id.et_input_phone);
		codeInput = (EditText) findViewById(R.id.et_input_code);
		
		getCodeButton = (Button) findViewById(R.id.btn_get_code);
		okButton = (Button) findViewById(R.id.btn_ok);
		
		getCodeButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		
		okButton.setEnabled(false);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_get_code:
				
				phoneNumber = phoneInput.getText().toString().trim();
				if(TextUtils.isEmpty(phoneNumber) || !isValidPhone(phoneNumber)){
					ToastUtil.show(context, R.string.phone_not_available);
				}else{
					// The button stays disabled from here, so repeated taps cannot fire
					// overlapping code requests.
					getCodeButton.setEnabled(false);
					// Restarts the countdown from 120 for this new request.
					countdown =120;
					requestCode(phoneNumber);
				}
				EventReporter.reportEvent(context, EventReporter.eventPage, EventReporter.click, "绑定手机页面获取验证码");
				break;
			case R.id.btn_ok:
				verifyCode = codeInput.getText().toString().trim();
				if(TextUtils.isEmpty(verifyCode)){
					ToastUtil.show(context, R.string.vcode_is_null);
				}else{
					submitBind(phoneNumber, verifyCode);
				}
				EventReporter.reportEvent(context, EventReporter.eventPage, EventReporter.click, "绑定手机页面提交");
				break;
		}
	}

	private void submitBind(String phoneNumber, String verifyCode) {
		if(!submitting){
			submitting = true;
			new Thread(new BindPhoneTask(this, phoneNumber, verifyCode)).start();
		}
	}

	/**
	 * Adds phone and code to the common parameter object, encrypts its JSON text and URL-encodes
	 * the result as the info value. If any step throws, the bare URL with an empty info value is
	 * returned.
	 */
	final String buildVerifyUrl(String phoneNumber, String verifyCode) {
		String url = "http://api.rewards.example/api2/message_verification?info=";
		try{
			JSONObject params = CommonParams.buildCommonParams(context);
			params.put("phone", phoneNumber);
			params.put("code", verifyCode);
			String info = URLEncoder.encode(EncryptUtil.encrypt(params.toString()),"utf-8");
			url = "http://api.rewards.example/api2/message_verification?info=" + info;
		}catch(Exception e){
			e.printStackTrace();
		}
		return url;
	}

	private void requestCode(String phoneNumber) {
		new Thread(new VcodeTask(this, phoneNumber)).start();
	}
	
	/**
	 * Same scheme as buildVerifyUrl, but only the phone is added to the common parameters.
	 */
	final String buildSendCodeUrl(String phoneNumber){
		String url = "http://api.rewards.example/api2/message_send?info=";
		try{
			JSONObject params = CommonParams.buildCommonParams(context);
			params.put("phone", phoneNumber);
			String info = URLEncoder.encode(EncryptUtil.encrypt(params.toString()),"utf-8");
			url = "http://api.rewards.example/api2/message_send?info=" + info;
		}catch(Exception e){
			e.printStackTrace();
		}
		return url;
	}

	public static boolean isValidPhone(String number) {
		if (TextUtils.isEmpty(number)) {
			return false;
		} else {
			// matches() needs the whole string to fit: eleven digits, the first a 1 and the second
			// one of 3, 4, 5, 7 or 8. For example, 13812345678 passes, 12812345678 fails on its
			// second digit, and 1381234567 fails on length.
			return number.matches("[1][34578]\\d{9}");
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending countdown ticks so the handler stops acting for a finished activity.
		handler.removeMessages(MSG_COUNTDOWN_TICK);
	}
}

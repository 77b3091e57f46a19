/*
 * Sends the apprentice request built by MeFragment.buildApprenticeUrl, then URL-decodes, decrypts
 * and parses the response. The result goes to the fragment's handler: 1 when "code" is 200, 3 with
 * the "info" text as obj, and 2 in every other case, including an empty response or an exception.
 */
package com.dalmetra.miguo.fragment;

import android.os.Message;
import android.text.TextUtils;

import com.dalmetra.miguo.net.HttpClient;
import com.dalmetra.miguo.util.DebugLog;
import com.dalmetra.miguo.util.EncryptUtil;

import java.net.URLDecoder;

import org.json.JSONObject;

class UrlResponseTask implements Runnable{

	private final String url;
	final MeFragment fragment;
	UrlResponseTask(MeFragment fragment, String url){
		this.fragment = fragment;
		this.url = url;
	}
	
	@Override
	public void run() {
		try {
			String realUrl = fragment.buildApprenticeUrl(url);
			DebugLog.info("baishi url", realUrl);
			String response = HttpClient.createDefault().get(fragment.context, realUrl);
			if(!TextUtils.isEmpty(response)) {
			DebugLog.info("baishi response", response);
			String jsonString = URLDecoder.decode( response , "utf-8" );
			jsonString = EncryptUtil.decrypt(jsonString);
			JSONObject responseJsonObject = new JSONObject(jsonString);
			DebugLog.info("baishi responseJsonObject", responseJsonObject.toString());
			if(responseJsonObject != null) {
				int code = responseJsonObject.optInt("code");
				// optInt gives 0 when "code" is missing, so such a response falls through to the
				// "info" or generic-failure branches.
				if(code == 200) {
					fragment.handler.sendEmptyMessage(1);
				}else if(responseJsonObject.has("info")){
					String info = responseJsonObject.optString("info");
					// The server's info text travels in obj, so the receiving case has to read it
					// from the message rather than from a resource.
					Message message = new Message();
					message.what = 3;
					message.obj = info;
					fragment.handler.sendMessage(message);
				}else {
					fragment.handler.sendEmptyMessage(2);
				}
			}else {
				fragment.handler.sendEmptyMessage(2);
			}
			}else {
				fragment.handler.sendEmptyMessage(2);
			}
		} catch (final Exception e) {
			e.printStackTrace();
			fragment.handler.sendEmptyMessage(2);
		}
	}
	
}

// Stand-in for the QQ Connect SDK's com.tencent.tauth.Tencent (not served by any registry). No
// network and no QQ app: login() answers at once with the stand-in account below.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    /** The stand-in's QQ account. */
    public static final String STAND_IN_OPENID = "5F1A3C0B9E7D46A28C4B0E6F1D2A3B4C";
    public static final String STAND_IN_ACCESS_TOKEN = "0A1B2C3D4E5F60718293A4B5C6D7E8F9";
    public static final String STAND_IN_EXPIRES_IN = "7776000";

    private final QQToken token = new QQToken();

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /**
     * Answers listener.onComplete with {openid, access_token, expires_in} of the stand-in account.
     */
    public int login(Activity activity, String scope, IUiListener listener) {
        JSONObject response = new JSONObject();
        try {
            response.put("openid", STAND_IN_OPENID);
            response.put("access_token", STAND_IN_ACCESS_TOKEN);
            response.put("expires_in", STAND_IN_EXPIRES_IN);
        } catch (JSONException e) {
            listener.onError(new UiError());
            return -1;
        }
        listener.onComplete(response);
        return 0;
    }

    public QQToken getQQToken() {
        return token;
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }
}

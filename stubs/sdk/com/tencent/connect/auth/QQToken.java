// Stand-in for the QQ Connect SDK's com.tencent.connect.auth.QQToken (not served by any
// registry): holds the openid and access token that Tencent is given after sign-in.
package com.tencent.connect.auth;

public class QQToken {

    String openId;
    String accessToken;
    String expiresIn;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
    }
}

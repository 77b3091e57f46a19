package com.dalmetra.miguo.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dalmetra.miguo.R;
import com.dalmetra.miguo.api.CommonParams;
import com.dalmetra.miguo.application.CashApplication;
import com.dalmetra.miguo.base.BaseActivity;
import com.dalmetra.miguo.model.ConfigItem;
import com.dalmetra.miguo.model.DataHelper;
import com.dalmetra.miguo.net.HttpClient;
import com.dalmetra.miguo.util.CounterStore;
import com.dalmetra.miguo.util.DebugLog;
import com.dalmetra.miguo.util.DeviceInfo;
import com.dalmetra.miguo.util.EncryptUtil;
import com.tencent.tauth.Tencent;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The launcher. After the intro animation the QQ button fades in; a user id stored by an earlier
 * registration is signed in at once instead. QQ sign-in leads to registration with the own server
 * (UserRegisterRunnable), then to the login (UserLoginRunnable), whose follow-up fetches end with
 * message 1, which opens MainActivity.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    Handler handler = new LoginHandler(this);

    View progressBar;
    View loginButtonView;

    /**
     * The QQ openid; registration may replace it with the server's openid.
     */
    String userId;
    Tencent tencent;

    // QQ profile, filled by QqUserInfoListener and sent with the registration.
    String avatarUrl;
    String province;
    String city;
    String nickname;
    int sex;

    /**
     * When this screen was created; login failures are not shown earlier than 2000 ms after it.
     */
    long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        startTime = System.currentTimeMillis();
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());

        progressBar = findViewById(R.id.progressBar);
        loginButtonView = findViewById(R.id.iv_login_btn_animation);
        loginButtonView.setOnClickListener(this);
        loginButtonView.setVisibility(View.INVISIBLE);

        findViewById(R.id.iv_login_ic_animation).startAnimation(
                AnimationUtils.loadAnimation(context, R.anim.push_up_in));
        findViewById(R.id.iv_login_appName_animation).startAnimation(
                AnimationUtils.loadAnimation(context, R.anim.push_up_in));
        Animation detailsAnimation = AnimationUtils.loadAnimation(context, R.anim.push_up_in);
        detailsAnimation.setAnimationListener(new LoginAnimationEndListener(this));
        findViewById(R.id.iv_login_appdetails_animation).startAnimation(detailsAnimation);

        // A user registered before is signed in again without QQ.
        String savedId = CounterStore.getString(context, "user_id");
        if (!TextUtils.isEmpty(savedId)) {
            userId = savedId;
            progressBar.setVisibility(View.VISIBLE);
            loadUserInfo(userId);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Fades the QQ button in, unless a sign-in is already running behind the progress bar.
     */
    final void playFadeAnimation() {
        if (progressBar.getVisibility() == View.VISIBLE) {
            return;
        }
        loginButtonView.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.overflow_menu_fade_in);
        animation.setAnimationListener(new ButtonAnimationListener(this));
        loginButtonView.startAnimation(animation);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_login_btn_animation) {
            tencent.login(this, "all", new QqAuthListener(this));
        }
    }

    final void loadUserInfo(String id) {
        new Thread(new UserLoginRunnable(this, id)).start();
    }

    /**
     * Registration needs a SIM card; without one, message 7 reports it.
     */
    final void registerUser() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
            handler.sendEmptyMessage(7);
            return;
        }
        new Thread(new UserRegisterRunnable(this)).start();
    }

    /**
     * Common params plus the QQ openid and profile, encrypted and URL-encoded as info.
     */
    final String buildUserRegUrl() {
        String url = "http://api.rewards.example/api2/user_reg?info=";
        try {
            JSONObject params = CommonParams.buildCommonParams(context);
            params.put("openid", userId);
            params.put("name", nickname);
            params.put("face", avatarUrl);
            params.put("sex", sex);
            params.put("province", province);
            params.put("city", city);
            String info = URLEncoder.encode(EncryptUtil.encrypt(params.toString()), "utf-8");
            url = "http://api.rewards.example/api2/user_reg?info=" + info;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Common params plus the openid to sign in and the ids registered on this device before.
     */
    final String buildUserInfoUrl(String id) {
        String url = "http://api.rewards.example/api2/userinfo?info=";
        try {
            JSONObject params = CommonParams.buildCommonParams(context);
            params.put("openid", id);
            params.put("user_ids", DeviceInfo.getBadIds(context));
            String info = URLEncoder.encode(EncryptUtil.encrypt(params.toString()), "utf-8");
            url = "http://api.rewards.example/api2/userinfo?info=" + info;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * GETs url with the common params as info and returns the decrypted reply, or null when there
     * is none or it is not code 200.
     */
    private JSONObject fetchJson(String tag, String url) {
        try {
            String info = URLEncoder.encode(EncryptUtil.encrypt(
                    CommonParams.buildCommonParams(context).toString()), "utf-8");
            DebugLog.info(tag + " url", url + info);
            String response = HttpClient.createDefault().get(context, url + info);
            if (!TextUtils.isEmpty(response)) {
                JSONObject json = new JSONObject(EncryptUtil.decrypt(URLDecoder.decode(response, "utf-8")));
                DebugLog.info(tag + " onResponse", json.toString());
                if (json.optInt("code") == 200) {
                    return json;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static int[] toIntArray(JSONArray array) {
        if (array == null) {
            return null;
        }
        int[] values = new int[array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.optInt(i);
        }
        return values;
    }

    /**
     * The order of the task list sources (settings.taskOrder) and of the Waps ads (adOrder).
     * Runs on the login thread.
     */
    final void fetchSdkSort() {
        JSONObject json = fetchJson("sdkSort", "http://api.rewards.example/api2/sdk_sort?info=");
        if (json != null) {
            CashApplication.getInstance().getSettings().taskOrder = toIntArray(json.optJSONArray("task_sort"));
            CashApplication.getInstance().getSettings().adOrder = toIntArray(json.optJSONArray("ad_sort"));
        }
    }

    /**
     * Apprentice and commission income, the own invite code, the master's code and the invite
     * share text. Runs on the login thread.
     */
    final void fetchApprenInfo() {
        JSONObject json = fetchJson("apprenInfo", "http://api.rewards.example/api2/appren_info?info=");
        if (json != null) {
            DataHelper helper = CashApplication.getInstance().getDataHelper();
            helper.apprenticeIncome = json.optDouble("appren_price");
            helper.commissionIncome = json.optDouble("commission_price");
            helper.myApprenticeCode = json.optString("appren_code");
            helper.masterCode = json.optString("master_code");
            JSONObject share = json.optJSONObject("shareinfo");
            if (share != null) {
                helper.inviteTitle = share.optString("title");
                helper.inviteContent = share.optString("desc");
                helper.inviteImageUrl = share.optString("img");
                helper.inviteUrl = share.optString("url");
            }
        }
    }

    /**
     * Today's daily sign: signed or not, its reward today and tomorrow, and the sign row's points
     * and tip. Runs last on the login thread, so it ends the sign-in with message 1.
     */
    final void fetchSignDetail() {
        JSONObject json = fetchJson("signDetail", "http://api.rewards.example/api2/sign_detail?info=");
        if (json != null) {
            ConfigItem item = new ConfigItem();
            item.signed = json.optInt("is_sign") == 1;
            item.todayPrice = json.optString("today_price");
            item.tomorrowPrice = json.optString("tomorrow_price");
            item.signPrice = json.optString("sign_price");
            item.signTip = json.optString("sign_tip");
            CashApplication.getInstance().setSignInfo(item);
        }
        handler.sendEmptyMessage(1);
    }
}

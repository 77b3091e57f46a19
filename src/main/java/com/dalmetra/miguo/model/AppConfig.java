package com.dalmetra.miguo.model;

import java.util.ArrayList;

/**
 * Settings of the signed-in user, held by CashApplication and filled from the login response
 * (UserLoginRunnable) and the money summary (MoneyInfoUpdater). Field names follow the login
 * response as UserLoginRunnable stores it.
 */
public class AppConfig {

    /** info of the login response. */
    public String qrCodeUrl;
    /** userinfo.id, sent as user_id. */
    public String subtitle;
    /** userinfo.id_num, sent as user_id_int. */
    public String iconUrl;
    /** userinfo.appren, shown as the user's ID. */
    public String bannerUrl;
    /** userinfo.name. */
    public String shareUrl;
    /** userinfo.phone, the bound phone number. */
    public String appId;
    /** userinfo.face, the avatar URL. */
    public String title;

    /** shareinfo title, desc, img and url. */
    public String version;
    public String channel;
    public String imageUrl;
    public String source;

    /** money: current_price (available), cashed_price, total_price, last_cashed, last_income. */
    public double scoreRate;
    public double minScore;
    public double maxScore;
    public double bonus;
    public double ratio;
    /** money.id_card. */
    public String footer;
    /** money.binding_alipay; 1 locks the withdrawal account inputs. */
    public int mode;

    /** withdraw_account type 1. Edited in place, so never null. */
    public DataHolder extras = new DataHolder();
    /** withdraw_account type 2 (account, account_name). Edited in place, so never null. */
    public StringPair meta = new StringPair();
    /** every withdraw_account entry. */
    public ArrayList<SimpleItem> items;

    /** true once the login succeeded. */
    public boolean enabled;
    /** qq_group and qq_key. */
    public String hint;
    public String key;
    /** qrcode of the login response, the share QR code image. */
    public String label;

    /** source orders of the task list. */
    public int[] taskOrder;
    public int[] adOrder;

    /** the last withdrawal request. */
    public String lastRemark;
    public int withdrawStatus;
}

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
    public String userId;
    /** userinfo.id_num, sent as user_id_int. */
    public String userIdInt;
    /** userinfo.appren, the invite code, shown as the user's ID. */
    public String inviteCode;
    /** userinfo.name. */
    public String userName;
    /** userinfo.phone, the bound phone number. */
    public String phone;
    /** userinfo.face, the avatar URL. */
    public String avatarUrl;

    /** shareinfo title, desc, img and url. */
    public String shareTitle;
    public String shareDesc;
    public String shareImageUrl;
    public String shareLink;

    /** money: current_price (available), cashed_price, total_price, last_cashed, last_income. */
    public double availableIncome;
    public double cashedIncome;
    public double totalIncome;
    public double lastCashed;
    public double lastIncome;
    /** money.id_card. */
    public String idCard;
    /** money.binding_alipay; 1 locks the withdrawal account inputs. */
    public int bindingAlipay;

    /** withdraw_account type 1, the WeChat account. Edited in place, so never null. */
    public DataHolder wechatAccount = new DataHolder();
    /**
     * withdraw_account type 2, the Alipay account (account, account_name). Edited in place, so
     * never null.
     */
    public StringPair alipayAccount = new StringPair();
    /** every withdraw_account entry. */
    public ArrayList<SimpleItem> withdrawAccounts;

    /** true once the login succeeded. */
    public boolean loggedIn;
    /** qq_group and qq_key. */
    public String qqGroup;
    public String qqKey;
    /** qrcode of the login response, the share QR code image. */
    public String shareQrCodeUrl;

    /** source orders of the task list. */
    public int[] taskOrder;
    public int[] adOrder;

    /** the last withdrawal request. */
    public String lastRemark;
    public int withdrawStatus;
}

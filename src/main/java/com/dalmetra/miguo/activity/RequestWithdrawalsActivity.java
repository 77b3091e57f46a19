/*
 * Withdrawal request screen. It shows the available income from the app settings and pre-fills the
 * Alipay name, account and ID card fields when the stored account matches the phone pattern; it
 * disables those fields when bindingAlipay is 1. Spinner changes, commit clicks and explanation
 * clicks go to separate listener classes holding this activity. startWithdraw checks login, shows
 * a progress dialog and runs CashedMoneyTask on a new thread. buildWithdrawUrl encrypts the common
 * parameters plus the withdrawal fields into the info query value.
 */
package com.dalmetra.miguo.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalmetra.miguo.R;
import com.dalmetra.miguo.api.CommonParams;
import com.dalmetra.miguo.application.CashApplication;
import com.dalmetra.miguo.base.BaseActivity;
import com.dalmetra.miguo.model.AppConfig;
import com.dalmetra.miguo.util.BannerHelper;
import com.dalmetra.miguo.util.EncryptUtil;
import com.dalmetra.miguo.util.ToastUtil;

import java.net.URLEncoder;

import org.json.JSONObject;

public class RequestWithdrawalsActivity extends BaseActivity {

    /**
     * Channel codes 0 to 3. startWithdraw and buildWithdrawUrl pass their type int unchanged into
     * the type field.
     */
    public static final int WITHDRAW_TYPE_ALIPAY = 0;
    public static final int WITHDRAW_TYPE_WECHAT = 1;
    public static final int WITHDRAW_TYPE_BANK = 2;
    public static final int WITHDRAW_TYPE_OTHER = 3;

    TextView availableIncomeText;
    AppConfig userInfo;
    Spinner amountSpinner, addressSpinner;
    View hideLine, hideLine2;
    RelativeLayout alipayAccountLayout, alipayNameLayout, wechatNameLayout, idCardLayout;
    EditText alipayNameInput, alipayAccountInput, wechatNameInput, idCardInput;
    private Button commitButton;
    private ProgressDialog loadingDialog;

    /**
     * False only when a valid stored account is bound, meaning bindingAlipay is 1. It is true when
     * the account is unbound or when no valid stored account exists.
     */
    boolean editable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_withdrawals);
        BannerHelper.setBannerTitleWithBack(this, activityContext.getString(R.string.ask_for_withdrawal));
        initViews();
    }

    private void initViews() {
        availableIncomeText = (TextView) findViewById(R.id.available_income);
        // Settings snapshot used for the initial fill. onResume replaces this reference but never
        // refills the views.
        userInfo = CashApplication.getInstance().getSettings();
        availableIncomeText.setText(new StringBuilder(String.valueOf(userInfo.availableIncome))
                .append(activityContext.getString(R.string.yuan)).toString());
        amountSpinner = (Spinner) findViewById(R.id.sp_withdrawals_number);
        addressSpinner = (Spinner) findViewById(R.id.sp_withdrawals_address);
        alipayAccountLayout = (RelativeLayout) findViewById(R.id.rl_hide_layout_alipay_account);
        alipayNameLayout = (RelativeLayout) findViewById(R.id.rl_hide_layout_alipay_name);
        wechatNameLayout = (RelativeLayout) findViewById(R.id.rl_hide_layout_wechat_name);
        idCardLayout = (RelativeLayout) findViewById(R.id.rl_hide_layout_id_card);
        hideLine = findViewById(R.id.view_line_hide);
        hideLine2 = findViewById(R.id.view_line_hide_2);
        wechatNameInput = (EditText) findViewById(R.id.et_input_wechat_name);
        // The WeChat name is filled from the stored value with no validity check.
        wechatNameInput.setText(userInfo.wechatAccount.value);
        alipayNameInput = (EditText) findViewById(R.id.et_input_alipay_name);
        alipayAccountInput = (EditText) findViewById(R.id.et_input_alipay_account);
        idCardInput = (EditText) findViewById(R.id.et_input_id_card);
        // A stored account counts only when it matches the phone pattern. For example, an
        // email-style account takes the else branch, and all three fields start empty and
        // editable.
        if (isPhoneValid(userInfo.alipayAccount.first)) {
            if (userInfo.bindingAlipay == 1) {
                editable = false;
            } else {
                editable = true;
            }
            // Each field is filled only when a stored value exists and disabled only when bound.
            // So an empty stored name stays editable even on a bound account.
            if (!TextUtils.isEmpty(userInfo.alipayAccount.second)) {
                alipayNameInput.setText(userInfo.alipayAccount.second);
                if (userInfo.bindingAlipay == 1) {
                    alipayNameInput.setEnabled(false);
                }
            }
            if (!TextUtils.isEmpty(userInfo.alipayAccount.first)) {
                alipayAccountInput.setText(userInfo.alipayAccount.first);
                if (userInfo.bindingAlipay == 1) {
                    alipayAccountInput.setEnabled(false);
                }
            }
            if (!TextUtils.isEmpty(userInfo.idCard)) {
                idCardInput.setText(userInfo.idCard);
                if (userInfo.bindingAlipay == 1) {
                    idCardInput.setEnabled(false);
                }
            }
        } else {
            editable = true;
            alipayNameInput.setText("");
            alipayAccountInput.setText("");
            idCardInput.setText("");
        }
        addressSpinner.setOnItemSelectedListener(new WithdrawalSpinnerListener(this));
        commitButton = (Button) findViewById(R.id.btn_withdrawals_commit);
        commitButton.setOnClickListener(new WithdrawalSubmitListener(this));
        RelativeLayout explainLayout = (RelativeLayout) findViewById(R.id.withdrawals_explain_layout);
        explainLayout.setOnClickListener(new WithdrawalExplainClickListener(this));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the snapshot that buildWithdrawUrl reads for the phone field; the form views
        // keep their initial values.
        userInfo = CashApplication.getInstance().getSettings();
    }

    /**
     * Disables the commit button so a second submit cannot start while the request runs. A new
     * dialog is created on each call.
     */
    private void showLoading() {
        commitButton.setEnabled(false);
        loadingDialog = new ProgressDialog(activityContext);
        loadingDialog.setMessage(activityContext.getString(R.string.withdrawalling));
        loadingDialog.show();
    }

    Handler handler = new RequestWithdrawalsHandler(this);

    /**
     * Undoes showLoading. The null check covers a call made before any dialog was created.
     */
    final void hideLoading() {
        commitButton.setEnabled(true);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Requires exactly 18 characters: 17 digits and then one digit, letter, '*' or '#'. A 15-digit
     * number fails, and so do null and empty input.
     */
    public static boolean isIdCardValid(String idcard) {
        return !TextUtils.isEmpty(idcard) && idcard.matches("(\\d{17}[0-9a-zA-Z*#])");
    }

    /**
     * Requires exactly 11 digits: a 1, then 3, 5, 7 or 8, then nine more digits. A number whose
     * second digit is 2 fails, and so do null and empty input.
     */
    public static boolean isPhoneValid(String phone) {
        return !TextUtils.isEmpty(phone) && phone.matches("[1][3578]\\d{9}");
    }

    /**
     * 向服务端上传提现数据
     */
    final void startWithdraw(int type, String account, String accountName, String total,
                             String idCard) {
        // Reads fresh settings for the login check instead of the cached userInfo.
        AppConfig info = CashApplication.getInstance().getSettings();
        if (!info.loggedIn) {
            ToastUtil.show(activityContext, R.string.no_login);
            return;
        }
        // The loading state is set before the thread starts, so the button is already disabled
        // when any result comes back.
        showLoading();
        Thread thread = new Thread(new CashedMoneyTask(this, type, account, accountName, total,
                idCard));
        thread.start();
    }

    /**
     * 生成提现url
     */
    final String buildWithdrawUrl(int type, String account, String accountName, String total,
                                  String idCard) {
        // On any exception this base string is returned without an info value, since the append
        // happens only at the end of the try block.
        String url = "http://api.appserver.example/api2/moeny_withdraw?info=";
        try {
            JSONObject data = CommonParams.buildCommonParams(activityContext);
            // add phone
            data.put("phone", userInfo.phone);
            data.put("type", type);
            data.put("account", account);
            data.put("account_name", accountName);
            data.put("id_card", idCard);
            data.put("withdraw_money", total);
            // The JSON is encrypted first and then URL-encoded as UTF-8, so the result travels as
            // a single query value.
            String encodeString = EncryptUtil.encrypt(data.toString());
            String encodeUrl = URLEncoder.encode(encodeString, "utf-8");
            url += encodeUrl;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

}

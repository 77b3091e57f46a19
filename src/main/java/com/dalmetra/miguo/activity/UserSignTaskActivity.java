/*
 * Daily sign-in task screen. It reads an AdTaskItem from the advertInfo intent extra for the
 * title, points and HTML steps, and reads the app-wide sign info to set the button. If already
 * signed, the button shows tomorrow's price and is disabled; otherwise it shows today's price and
 * is enabled. signIn disables the button, shows a progress dialog and calls TaskManager.userSign
 * with a UserSignCallback holding this activity.
 */
package com.dalmetra.miguo.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmetra.miguo.R;
import com.dalmetra.miguo.api.TaskManager;
import com.dalmetra.miguo.application.CashApplication;
import com.dalmetra.miguo.base.BaseActivity;
import com.dalmetra.miguo.model.AdTaskItem;
import com.dalmetra.miguo.model.ConfigItem;
import com.dalmetra.miguo.util.BannerHelper;

public class UserSignTaskActivity extends BaseActivity {

    private final static int MSG_SIGN_DONE = 1;
    private final static int MSG_SIGN_FAILED = 2;

    private TextView scoreText, stepHtmlText;
    private ImageView iconImage;
    AdTaskItem advertInfo;
    ConfigItem signInfo;
    Button signButton;
    ProgressDialog progressDialog;

    Handler handler = new UserSignHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_task);
        initViews();
    }

    private void initViews() {
        // Every view below reads from advertInfo, so the intent must carry this extra as an
        // AdTaskItem.
        advertInfo = (AdTaskItem) getIntent().getSerializableExtra("advertInfo");
        BannerHelper.setBannerTitleWithBack(this, advertInfo.ad_name);
        scoreText = (TextView) findViewById(R.id.sign_task_score_textview);
        iconImage = (ImageView) findViewById(R.id.sign_task_icon_imageview);
        stepHtmlText = (TextView) findViewById(R.id.sign_task_step_html);
        signButton = (Button) findViewById(R.id.btn_sign);
        iconImage.setImageResource(R.drawable.ic_sign);
        scoreText.setText(activityContext.getResources().getString(R.string.task_score, advertInfo.ad_points));
        // ad_tip is rendered through Html.fromHtml, so its markup appears as formatting.
        stepHtmlText.setText(Html.fromHtml(advertInfo.ad_tip));

        // set button.
        signInfo = CashApplication.getInstance().getSignInfo();
        if (signInfo.signed) {
            signButton.setText(getString(R.string.daily_btn_tomorrow, signInfo.tomorrowPrice));
            signButton.setEnabled(false);
        } else {
            signButton.setEnabled(true);
            signButton.setText(getString(R.string.daily_btn_today, signInfo.todayPrice));
        }

        signButton.setOnClickListener(new UserSignClickListener(this));
    }

    /**
     * The button is disabled before the request so repeated taps cannot start a second sign-in.
     * The dialog is stored in a field that other classes in the package can reach.
     */
    final void signIn() {
        signButton.setEnabled(false);
        progressDialog = new ProgressDialog(activityContext);
        progressDialog.setMessage(getString(R.string.daily_signning));
        progressDialog.show();
        TaskManager.userSign(activityContext, new UserSignCallback(this));
    }

}

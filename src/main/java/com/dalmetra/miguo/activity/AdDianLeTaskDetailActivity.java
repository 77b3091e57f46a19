/*
 * Shows one ad task, taken from the launching Intent's Serializable extra "advertInfo", and lets
 * the user start it. bindViews fills the views in one of two ways. When AD_type is 3 it uses the
 * item's wa_icon, appType and size with a built-in HTML guide; otherwise it displays ad_icon
 * through ImageLoader and renders the item's ad_tip HTML. startTask either runs
 * ThirdTaskJoinRunnable on a new thread behind a progress dialog, or starts a DevInit download
 * with this activity as the points listener. The points callbacks only post messages to handler,
 * and onResume switches the button to its open label once ad_packname is installed.
 */
package com.dalmetra.miguo.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltevel.AdType;
import com.weltevel.DevInit;
import com.weltevel.OnAddPointsListener;
import com.dalmetra.miguo.R;
import com.dalmetra.miguo.base.BaseActivity;
import com.dalmetra.miguo.model.AdTaskItem;
import com.dalmetra.miguo.util.AppInstallChecker;
import com.dalmetra.miguo.util.BannerHelper;
import com.dalmetra.miguo.util.BitmapUtil;
import com.dalmetra.miguo.util.EventReporter;
import com.dalmetra.miguo.util.ImageLoader;

public class AdDianLeTaskDetailActivity extends BaseActivity implements OnAddPointsListener {

    private TextView titleTextView, detailsTextView, scoreTextView, stepTextView, sizeTextView;

    private ImageView iconImageView;

    Button openButton;

    AdTaskItem advertInfo;

    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiafa_task_details);
        bindViews();
    }

    private void bindViews() {
        // advertInfo must be in the Intent, because every line below dereferences it without a
        // null check.
        advertInfo = (AdTaskItem) getIntent().getSerializableExtra("advertInfo");
        BannerHelper.setBannerTitleWithBack(this, advertInfo.ad_name);
        titleTextView = (TextView) findViewById(R.id.xiafa_task_details_title_textview);
        detailsTextView = (TextView) findViewById(R.id.xiafa_task_details_details_textview);
        scoreTextView = (TextView) findViewById(R.id.xiafa_task_details_score_textview);
        iconImageView = (ImageView) findViewById(R.id.xiafa_task_details_icon_imageview);
        stepTextView = (TextView) findViewById(R.id.xiafa_task_details_step_html);
        sizeTextView = (TextView) findViewById(R.id.xiafa_task_size);
        openButton = (Button) findViewById(R.id.btn_open_xiafa_task_two);

        if (advertInfo.AD_type == 3) {
            // The icon bitmap is built from wa_icon by decodeIconOrDefault here, while the other
            // branch hands ad_icon to ImageLoader.display.
            iconImageView.setImageBitmap(BitmapUtil.decodeIconOrDefault(mContext, advertInfo.wa_icon));
            detailsTextView.setText(advertInfo.appType);
            sizeTextView.setText(String.valueOf(advertInfo.size) + "MB");
            // Only an appType equal to this literal gets the longer guide with the red warning
            // paragraph and help link; any other value, including null, gets the four-step guide
            // alone.
            if ("游戏".equals(advertInfo.appType)) {
                String useGuide = "<p>1. 点击‘开始下载’,下载软件并安装</p><p>2. 在10分钟内打开应用</p><p>3. 试用<font color='#ED1C24'><B>2分钟以上</B></font></p><p>4. 奖励到账</p><p><font color='#ED1C24'><B>注:做游戏任务前请关闭短信功能防扣费</B></font><a href=\"http://www.baidu.com\">(如何关闭?)</a></p>";
                Spanned spanned = Html.fromHtml(useGuide);
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(spanned);
                // The hard-coded guide holds exactly one anchor, so urlSpans has one element and
                // index 0 is that link.
                URLSpan[] urlSpans = spannableStringBuilder.getSpans(0, spanned.length(), URLSpan.class);
                URLSpan currentSpan = urlSpans[0];
                int spanStart = spannableStringBuilder.getSpanStart(currentSpan);
                int spanEnd = spannableStringBuilder.getSpanEnd(currentSpan);
                int spanFlags = spannableStringBuilder.getSpanFlags(currentSpan);
                // HelpLinkSpan is laid over the same start, end and flags as the parsed URLSpan,
                // so the link text gets the custom click handling; the original URLSpan is not
                // removed and stays on the same range.
                spannableStringBuilder.setSpan(new HelpLinkSpan(this), spanStart, spanEnd, spanFlags);

                stepTextView.setText(spannableStringBuilder);
                stepTextView.setAutoLinkMask(Linkify.WEB_URLS);
                // LinkMovementMethod is what lets spans in a TextView react to taps; without it
                // the link text would render but do nothing.
                stepTextView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                stepTextView.setText(Html
                        .fromHtml("<p>1. 点击‘开始下载’,下载软件并安装</p><p>2. 在10分钟内打开应用</p><p>3. 试用<font color='#ED1C24'><B>2分钟以上</B></font></p><p>4. 奖励到账</p>"));
            }
        } else {
            ImageLoader.display(mContext, iconImageView, advertInfo.ad_icon);

            detailsTextView.setText(mContext.getResources().getString(R.string.task_down_num, advertInfo.all_down_count));
            sizeTextView.setText(advertInfo.size);
            stepTextView.setText(Html.fromHtml(advertInfo.ad_tip));
        }
        titleTextView.setText(advertInfo.ad_name);
        scoreTextView.setText(mContext.getResources().getString(R.string.task_score, advertInfo.ad_points));
        openButton.setOnClickListener(new TaskDetailClickListener(this));
    }

    /**
     * With AD_type 3 the work runs on a new thread and the progress dialog is left showing, since
     * this method never dismisses it.
     */
    final void startTask() {
        if (advertInfo.AD_type == 3) {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage(getResources().getString(R.string.checked_task_requesting));
            progressDialog.show();
            new Thread(new ThirdTaskJoinRunnable(this)).start();
        } else {
            // The label changes to downloading before DevInit.download runs, and this activity is
            // passed as the OnAddPointsListener that receives addPointsFailed and
            // addPointsSucceeded.
            openButton.setText(R.string.downloading);
            DevInit.download(this, advertInfo.dlName, AdType.ADLIST, this);
            EventReporter.reportEvent(mContext, EventReporter.eventApkTask, EventReporter.download, "点乐_" + advertInfo.ad_name);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (advertInfo != null) {
            // This check runs on every resume, so coming back after an install shows the open
            // label; the button is never reset here when the package is absent.
            if (AppInstallChecker.isInstalled(mContext, advertInfo.ad_packname)) {
                openButton.setText(R.string.download_over_open);
                openButton.setEnabled(true);
            }
        }
    }

    /**
     * Built when the activity object is constructed, before onCreate, so it exists by the time any
     * points callback arrives.
     */
    Handler handler = new TaskDetailHandler(this);

    private static final int MSG_RECHECK = 1;
    private static final int MSG_FAILED = 2;

    @Override
    public void addPointsFailed(String reason) {
        // A failure posts MSG_FAILED at once and leaves any view work to TaskDetailHandler.
        handler.sendEmptyMessage(MSG_FAILED);
    }

    @Override
    public void addPointsSucceeded(String pointsName, String orderId, int totalPoints) {
        // A success is not acted on at once; MSG_RECHECK is posted 5000 ms (5 s) later.
        handler.sendEmptyMessageDelayed(MSG_RECHECK, 5000);
    }
}

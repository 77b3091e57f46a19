/*
 * Shows one ad task from the "advertInfo" Intent extra and drives a single action button. The
 * button's label and effect depend on ad_op_type, install and download state, and the task record
 * in TaskDatabase. refreshButton picks the label on every resume and after startDownload.
 * onButtonClick reads the same sources to decide between opening a search, opening or signing in
 * the installed app, installing a finished download, or requesting the task from TaskManager
 * behind a progress dialog. The button label is shared state: onButtonClick spots a pending
 * sign-in by comparing it with the sign string that refreshButton set.
 */
package com.dalmetra.miguo.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmetra.miguo.R;
import com.dalmetra.miguo.api.TaskManager;
import com.dalmetra.miguo.application.CashApplication;
import com.dalmetra.miguo.base.BaseActivity;
import com.dalmetra.miguo.database.TaskDatabase;
import com.dalmetra.miguo.model.AdTaskItem;
import com.dalmetra.miguo.model.TaskInfo;
import com.dalmetra.miguo.util.AdWordsUtil;
import com.dalmetra.miguo.util.AppInstallChecker;
import com.dalmetra.miguo.util.BannerHelper;
import com.dalmetra.miguo.util.DownloadChecker;
import com.dalmetra.miguo.util.EventReporter;
import com.dalmetra.miguo.util.ImageLoader;

import java.util.Calendar;

public class AdTaskDetailsActivity extends BaseActivity {

    private static final int MSG_SUCCESS = 1;
    private static final int MSG_FAILED = 2;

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
        advertInfo = (AdTaskItem) getIntent().getSerializableExtra("advertInfo");
        BannerHelper.setBannerTitleWithBack(this, advertInfo.ad_name);
        titleTextView = (TextView) findViewById(R.id.xiafa_task_details_title_textview);
        detailsTextView = (TextView) findViewById(R.id.xiafa_task_details_details_textview);
        scoreTextView = (TextView) findViewById(R.id.xiafa_task_details_score_textview);
        iconImageView = (ImageView) findViewById(R.id.xiafa_task_details_icon_imageview);
        stepTextView = (TextView) findViewById(R.id.xiafa_task_details_step_html);
        sizeTextView = (TextView) findViewById(R.id.xiafa_task_size);
        openButton = (Button) findViewById(R.id.btn_open_xiafa_task_two);

        ImageLoader.display(mContext, iconImageView, advertInfo.ad_icon);
        titleTextView.setText(advertInfo.ad_name);
        scoreTextView.setText(mContext.getResources().getString(R.string.task_score, advertInfo.ad_points));
        detailsTextView.setText(mContext.getResources().getString(R.string.task_num, advertInfo.ad_remain));
        // ad_size gets an "MB" suffix, and refreshButton hides this view for op types 7 and 8.
        sizeTextView.setText(advertInfo.ad_size + "MB");
        stepTextView.setText(Html.fromHtml(advertInfo.ad_tip));

        openButton.setOnClickListener(new AdTaskClickListener(this));
    }

    Handler progressHandler = new DownloadProgressHandler(this);

    Handler startHandler = new TaskActionHandler(this);

    final void refreshButton() {
        // For op type 7 the label follows the stored record's state (4, 7 or 6; any other state
        // leaves the label unchanged), only state 6 disables the button, and a missing record
        // shows the start label.
        if (advertInfo.ad_op_type == 7) {
            sizeTextView.setVisibility(View.INVISIBLE);
            TaskInfo taskInfo = TaskDatabase.getAdTask(mContext, advertInfo.ad_packname);
            if (taskInfo != null) {
                if (taskInfo.state == 4) {
                    openButton.setText(R.string.state_task_error);
                } else if (taskInfo.state == 7) {
                    openButton.setText(R.string.checked_task_btn_continue);
                } else if (taskInfo.state == 6) {
                    openButton.setText(R.string.ad_task_finish);
                    openButton.setEnabled(false);
                }
            } else {
                openButton.setText(R.string.ad_task_start);
            }
        } else if (advertInfo.ad_op_type == 8) {
            // For op type 8 the details view shows ad_searchword. Unlike type 7, state 6 changes
            // the label but leaves the button enabled, and a missing record offers the group-join
            // label.
            sizeTextView.setVisibility(View.INVISIBLE);
            detailsTextView.setText(advertInfo.ad_searchword);
            TaskInfo taskInfo = TaskDatabase.getAdTask(mContext, advertInfo.ad_packname);
            if (taskInfo != null) {
                if (taskInfo.state == 7) {
                    openButton.setText(R.string.checked_task_btn_continue);
                } else if (taskInfo.state == 6) {
                    openButton.setText(R.string.ad_task_finish);
                }
            } else {
                openButton.setText(R.string.checked_task_btn_join_qqgroup);
            }
        } else {
            if (AppInstallChecker.isInstalled(mContext, advertInfo.ad_packname)) {
                if (advertInfo.ad_type == 2) {
                    // sign-in task: open once all sign-ins are done, otherwise offer signing once a day
                    TaskInfo taskInfo = TaskDatabase.getSignTask(mContext, advertInfo.ad_packname);
                    // Example: signCount 3 of signMaxCount 3 shows open and returns. With 1 of 3
                    // and signDay 14, on the 15th the label becomes sign, while on the 14th it
                    // stays open.
                    if (taskInfo.signCount >= taskInfo.signMaxCount) {
                        openButton.setText(R.string.download_over_open);
                        return;
                    } else
                        if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) != taskInfo.signDay) {
                            openButton.setText(R.string.sign_task_btn_sign);
                        } else {
                            openButton.setText(R.string.download_over_open);
                        }
                    return;
                } else {
                    openButton.setText(R.string.download_over_open);
                    return;
                }
            }
            // Reached when the package is not installed.
            if (DownloadChecker.isDownloaded(advertInfo.ad_download)) {
                openButton.setText(R.string.download_install);
            } else if (DownloadChecker.isDownloading(advertInfo.ad_download)) {
                openButton.setText(R.string.downloading);
                // Any queued message 0 is removed before a new one is sent, so only one progress
                // message is pending even though refreshButton runs on every resume and after
                // startDownload.
                progressHandler.removeMessages(0);
                progressHandler.sendEmptyMessage(0);
            } else {
                openButton.setText(R.string.download_start);
            }
        }
    }

    final void onButtonClick() {
        // Clicks are ignored entirely while this download is in progress.
        if (DownloadChecker.isDownloading(advertInfo.ad_download)) {
            return;
        }

        // taskInfo is null when no record exists for ad_packname, and each branch below that reads
        // state checks for that first.
        TaskInfo taskInfo = TaskDatabase.getAdTask(mContext, advertInfo.ad_packname);

        // Search tasks always open the search. Unfinished ones also schedule
        // AdTaskLoadRunnable 10000 ms (10 s) later.
        if (taskInfo != null && advertInfo.ad_op_type == 8) {
            if (taskInfo.state == 6) {
                AdWordsUtil.openSearch(mContext, advertInfo.ad_download, advertInfo.ad_adwords);
            } else {
                AdWordsUtil.openSearch(mContext, advertInfo.ad_download, advertInfo.ad_adwords);
                // An unfinished search task also schedules AdTaskLoadRunnable on startHandler to
                // run 10 s after the search opens.
                startHandler.postDelayed(new AdTaskLoadRunnable(this), 10000);
            }
            return;
        }

        if (AppInstallChecker.isInstalled(mContext, advertInfo.ad_packname)) {
            // This matches only when refreshButton set the sign label, meaning an installed sign
            // task not yet signed today. The app is opened and the sign-in is committed, with
            // AdTaskCountCallback receiving the result.
            if (getString(R.string.sign_task_btn_sign).equals(openButton.getText())) {
                EventReporter.reportEvent(mContext, EventReporter.eventApkTask, EventReporter.empty, advertInfo.ad_name);
                AppInstallChecker.openApp(mContext, advertInfo.ad_packname);
                TaskManager.commitSignTask(mContext, advertInfo.ad_id, new AdTaskCountCallback(this));
            } else if (taskInfo != null) {
                if (taskInfo.state == 6) {
                    AppInstallChecker.openApp(mContext, advertInfo.ad_packname);
                } else {
                    // An installed app with an unfinished record goes to the application's task
                    // starter instead of simply being opened.
                    CashApplication.getInstance().getTaskStarter().startTask(mContext, taskInfo);
                }
            } else {
                AppInstallChecker.openApp(mContext, advertInfo.ad_packname);
            }
        } else if (DownloadChecker.isDownloaded(advertInfo.ad_download)) {
            // A record in state 6 gets a plain install; otherwise installTaskApk is also given
            // ad_id and ad_packname.
            if (taskInfo != null && taskInfo.state == 6) {
                DownloadChecker.installApk(mContext, advertInfo.ad_download);
            } else {
                DownloadChecker.installTaskApk(mContext, advertInfo.ad_id, advertInfo.ad_packname, advertInfo.ad_download);
            }
        } else {
            // Neither installed nor downloaded: a request event is reported, then
            // startCallbackTask is called with ad_id and id_int while a progress dialog shows, and
            // AdTaskStartCallback handles the reply.
            EventReporter.reportEvent(mContext, EventReporter.eventApkTask, EventReporter.request, advertInfo.ad_name);
            if (!DownloadChecker.isDownloading(advertInfo.ad_download)) {
                progressDialog = new ProgressDialog(mContext);
                progressDialog.setMessage(getString(R.string.checked_task_requesting));
                progressDialog.show();
                TaskManager.startCallbackTask(mContext, advertInfo.ad_id, advertInfo.id_int, new AdTaskStartCallback(this));
            }
        }
    }

    /**
     * States 7 and 6 both open HtmlQuickTaskActivity for a result with the same extra. Any other
     * state, or no record, reports a request event and asks TaskManager to start the task as the
     * download path does.
     */
    protected void startQuickTask() {
        TaskInfo taskInfo = TaskDatabase.getAdTask(mContext, advertInfo.ad_packname);
        if (taskInfo != null) {
            if (taskInfo.state == 7) {
                Intent intent = new Intent(mContext, HtmlQuickTaskActivity.class);
                intent.putExtra("advertInfo", advertInfo);
                startActivityForResult(intent, 0);
                return;
            } else if (taskInfo.state == 6) {
                Intent intent = new Intent(mContext, HtmlQuickTaskActivity.class);
                intent.putExtra("advertInfo", advertInfo);
                startActivityForResult(intent, 0);
                return;
            }
        }
        EventReporter.reportEvent(mContext, EventReporter.eventHtmlQuickTask, EventReporter.request, advertInfo.ad_name);
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage(getString(R.string.checked_task_requesting));
        progressDialog.show();
        TaskManager.startCallbackTask(mContext, advertInfo.ad_id, advertInfo.id_int, new AdTaskStartCallback(this));
    }

    final void startDownload() {
        // The checker gets its callback, item and icon before prepare and start; refreshButton
        // afterwards re-reads the download state to update the label.
        DownloadChecker downloadChecker = new DownloadChecker(mContext);
        downloadChecker.setCallback(new AdTaskFinishCallback(this));
        Bitmap icon = ImageLoader.getInstance(mContext).loadImage(advertInfo.ad_icon, null);
        downloadChecker.setAdvertInfo(advertInfo);
        downloadChecker.setIcon(icon);
        downloadChecker.prepare();
        downloadChecker.start();
        refreshButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (advertInfo.ad_op_type != 7) {
            // refreshButton only posts progress messages outside op type 7, so other types clear
            // message 0 here and no progress update is left queued after destroy.
            progressHandler.removeMessages(0);
        }
    }
}

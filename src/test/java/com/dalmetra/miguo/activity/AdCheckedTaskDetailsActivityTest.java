/*
 * Drives the checked ad task screen through a whole run against the stub server. Ad 1002 is
 * requested from the task list and its download is waited out; then the test either installs and
 * opens the app, uploads screenshots and gets the server's review, or cancels and lets the hour
 * lapse. Each step is checked on both sides: in the local TaskDatabase record for com.example.shop
 * and in the server's status for the user. Both tests share requestShopTask, so each starts from a
 * fresh server user with the task already requested.
 */
package com.dalmetra.miguo.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.dalmetra.miguo.R;
import com.dalmetra.miguo.ShadowAndroidProcesses;
import com.dalmetra.miguo.TestCashApplication;
import com.dalmetra.miguo.Waits;
import com.dalmetra.miguo.database.TaskDatabase;
import com.dalmetra.miguo.util.DownloadChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
// the same sandbox as AdTaskDetailsActivityTest; the activity package runs on the looper's clock
@Config(shadows = ShadowAndroidProcesses.class,
        instrumentedPackages = {"com.jaredrummler", "com.dalmetra.miguo.task", "com.dalmetra.miguo.activity"})
public class AdCheckedTaskDetailsActivityTest {

    /** Opens the op 3 ad from the task list, requests it and waits for its APK. */
    static ActivityController<AdCheckedTaskDetailsActivity> requestShopTask() {
        // openFromTaskList signs in as a new server user, so the task has no earlier status; the
        // list must route ad 1002 to this screen.
        Intent intent = AdTaskDetailsActivityTest.openFromTaskList("1002");
        assertEquals(AdCheckedTaskDetailsActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<AdCheckedTaskDetailsActivity> controller =
                Robolectric.buildActivity(AdCheckedTaskDetailsActivity.class, intent).setup();
        AdCheckedTaskDetailsActivity activity = controller.get();
        activity.findViewById(R.id.btn_request_task).performClick();
        // started: the request button gives way to the task's buttons and the download runs
        Waits.until(() -> activity.findViewById(R.id.btn_request_task).getVisibility() == View.GONE
                && !DownloadChecker.isDownloading(activity.adTask.ad_download)
                && DownloadChecker.isDownloaded(activity.adTask.ad_download));
        // Runs the main-looper messages that fall due within two more seconds, so work posted with
        // a delay after the download finishes before the screen is paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        controller.pause().resume(); // back from the installer
        assertEquals("继续任务", label(activity, R.id.btn_commit_task));
        // The server already holds the request: its record for ad 1002 reads status 7.
        assertEquals(7, AdTaskDetailsActivityTest.user().tasks.get("1002").status);
        return controller;
    }

    static String label(AdCheckedTaskDetailsActivity activity, int id) {
        return ((Button) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void anInstalledTaskTakesTwoScreenshotsWaitsUnderAuditAndTakesTheVerdict() throws Exception {
        ActivityController<AdCheckedTaskDetailsActivity> controller = requestShopTask();
        AdCheckedTaskDetailsActivity activity = controller.get();
        State.User user = AdTaskDetailsActivityTest.user();

        // Registering the package lets the continue tap find and open the shop app; the server
        // status then moves to 5.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.shop";
        shadowOf(activity.getPackageManager()).installPackage(installed);
        activity.commitButton.performClick(); // "continue": the installed app is opened
        Waits.until(() -> user.tasks.get("1002").status == 5);
        controller.pause().resume();

        activity.findViewById(R.id.btn_upload_image).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.upload_img_layout).getVisibility());
        HtmlTaskDetailsActivityTest.pickMissingImage(activity, R.id.upload_task_img_one);
        HtmlTaskDetailsActivityTest.pickImage(activity, R.id.upload_task_img_one);
        // one image: the button does not offer the commit, and no audit is sent
        assertEquals("继续任务", label(activity, R.id.btn_commit_task));
        activity.commitButton.performClick();
        // Waiting for an idle main looper lets everything the tap posted run, so a zero audit
        // count means no audit was sent, not that it has not been sent yet.
        Waits.until(() -> shadowOf(Looper.getMainLooper()).isIdle());
        assertEquals(0, user.tasks.get("1002").audit);

        HtmlTaskDetailsActivityTest.pickImage(activity, R.id.upload_task_img_two);
        HtmlTaskDetailsActivityTest.pickImage(activity, R.id.upload_task_img_three);
        // All three slots are filled now, so this tap sends the audit with its three files.
        activity.commitButton.performClick();
        Waits.until(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(8, TaskDatabase.getAdTask(activity, "com.example.shop").state);
        assertEquals(8, user.tasks.get("1002").status);
        assertEquals(3, user.tasks.get("1002").files);
        assertEquals("正在审核", label(activity, R.id.btn_request_task));

        // review approves the task on the server. The new sign-in is what brings the verdict back
        // to the app: the local record turns 6 only after it, and the user's balance rises by 2.0
        // from before.
        double before = user.current;
        TestCashApplication.server().state.review(user, "1002", true);
        LoginActivityTest.signIn();
        Waits.until(() -> TaskDatabase.getAdTask(activity, "com.example.shop").state == 6);
        assertEquals(before + 2.0, user.current, 0.001);
    }

    @Test
    public void cancelAndTheEndOfTheHourGiveTheTaskUp() {
        ActivityController<AdCheckedTaskDetailsActivity> controller = requestShopTask();
        AdCheckedTaskDetailsActivity activity = controller.get();
        State.User user = AdTaskDetailsActivityTest.user();

        // Cancelling sets the task back to 4 on both sides and the request button returns, so the
        // task can be requested again at once.
        activity.findViewById(R.id.btn_cancel_task).performClick();
        Waits.until(() -> TaskDatabase.getAdTask(activity, "com.example.shop").state == 4);
        assertEquals(4, user.tasks.get("1002").status);
        assertEquals("领取任务", label(activity, R.id.btn_request_task));

        activity.findViewById(R.id.btn_request_task).performClick();
        Waits.until(() -> TaskDatabase.getAdTask(activity, "com.example.shop").state == 7);
        assertEquals(7, user.tasks.get("1002").status);
        // The hour is counted from the second request. After 59 minutes the task is still 7; after
        // 59 min + 1 min 1 s = 60 min 1 s the countdown has passed the hour and the server gives
        // the task up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(59));
        assertEquals(7, TaskDatabase.getAdTask(activity, "com.example.shop").state);
        // The countdown ticks once a second, so the hour is seen at most a tick after it ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1).plusSeconds(1));
        Waits.until(() -> user.tasks.get("1002").status == 4);
        assertEquals(4, TaskDatabase.getAdTask(activity, "com.example.shop").state);
        assertEquals("领取任务", label(activity, R.id.btn_request_task));
    }
}

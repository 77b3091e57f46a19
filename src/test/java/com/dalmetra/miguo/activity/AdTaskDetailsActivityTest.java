/*
 * Runs each kind of ad task that AdTaskDetailsActivity offers end to end against the stub server.
 * These are an app task that is downloaded, installed and run in front until it pays, a sign task
 * that later offers a daily sign, a quick task finished by its web page, and a search task
 * finished ten seconds after the search opens. Each test opens its ad from the task list as a new
 * server user, then checks the server's status for the ad and the local TaskDatabase record side
 * by side. ShadowAndroidProcesses.foreground is the app the screens see in front; it is static, so
 * it is reset after every test.
 */
package com.dalmetra.miguo.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import com.dalmetra.miguo.MainActivity;
import com.dalmetra.miguo.R;
import com.dalmetra.miguo.Screens;
import com.dalmetra.miguo.ShadowAndroidProcesses;
import com.dalmetra.miguo.TestCashApplication;
import com.dalmetra.miguo.Waits;
import com.dalmetra.miguo.application.CashApplication;
import com.dalmetra.miguo.database.TaskDatabase;
import com.dalmetra.miguo.model.AdTaskItem;
import com.dalmetra.miguo.model.TaskInfo;
import com.dalmetra.miguo.util.CounterStore;
import com.dalmetra.miguo.util.DownloadChecker;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidProcesses.class,
        instrumentedPackages = {"com.jaredrummler", "com.dalmetra.miguo.task", "com.dalmetra.miguo.activity"})
public class AdTaskDetailsActivityTest {

    /**
     * Signs in as a user new to the server, opens the task list in MainActivity and taps the row of the ad (by ad_id, or by name
     * for the injected rows); returns the intent it sends.
     */
    public static Intent openFromTaskList(String adId) {
        MainActivity main = Screens.signInAsNewUser();
        ListView list = (ListView) main.findViewById(R.id.task_list_layout);
        // The list fills from the server in the background, so the row is polled for; the tap
        // passes the row's own id as the list would.
        Waits.until(() -> position(list, adId) >= 0);
        int p = position(list, adId);
        list.performItemClick(null, p, list.getItemIdAtPosition(p));
        return shadowOf(main).getNextStartedActivity();
    }

    static int position(ListView list, String adId) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Rows of other types are skipped. A row matches on either its ad_id or its ad_name,
            // and the first match wins.
            Object item = list.getItemAtPosition(i);
            if (item instanceof AdTaskItem && (adId.equals(((AdTaskItem) item).ad_id)
                    || adId.equals(((AdTaskItem) item).ad_name))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Waits until the download is whole and its finish has reached the screen, which then opens
     * the installer: only then may a test install the package.
     */
    static void untilInstallerOpens(String apk) {
        Waits.until(() -> {
            // Each poll takes one started activity off the application's queue, so only an
            // installer start seen together with a finished download ends the wait; anything
            // started earlier is dropped.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return DownloadChecker.isDownloaded(apk) && next != null
                    && "application/vnd.android.package-archive".equals(next.getType());
        });
    }

    // The server's user for the QQ account, looked up anew on each call because openFromTaskList
    // replaces it.
    static State.User user() {
        return TestCashApplication.server().state.byOpenid(Tencent.STAND_IN_OPENID);
    }

    @After
    public void noAppInFront() {
        ShadowAndroidProcesses.foreground = null;
    }

    @Test
    public void anAppTaskIsRequestedDownloadedAndRunUntilDoneAndCreditsTheUser() {
        Intent intent = openFromTaskList("1001");
        assertEquals(AdTaskDetailsActivity.class.getName(), intent.getComponent().getClassName());
        AdTaskDetailsActivity activity = Robolectric.buildActivity(AdTaskDetailsActivity.class, intent).setup().get();
        // The APK path and the balance are captured before the first tap: the first to wait on the
        // download, the second to measure the credit.
        String apk = activity.advertInfo.ad_download;
        double before = user().current;

        activity.openButton.performClick();
        untilInstallerOpens(apk);
        assertEquals(7, user().tasks.get("1001").status);
        assertEquals(7, TaskDatabase.getAdTask(activity, "com.example.reader").state);

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.reader";
        shadowOf(activity.getPackageManager()).installPackage(installed);
        // Installing the package lets the second tap open the app, and setting foreground makes
        // the process check report it in front.
        ShadowAndroidProcesses.foreground = "com.example.reader";
        activity.openButton.performClick();
        Waits.until(() -> {
            // Every poll moves the shadow system clock five seconds, so time the app measures on
            // that clock passes without real waiting; the loop ends once me_score reads 1.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
            return CounterStore.getLong(activity, "me_score") == 1;
        });

        assertEquals(6, user().tasks.get("1001").status);
        assertEquals(before + 1.5, user().current, 0.001);
        assertEquals(6, TaskDatabase.getAdTask(activity, "com.example.reader").state);
        // The app's settings catch up with the server balance on their own, so this waits for
        // availableIncome to come within 0.001 of it.
        Waits.until(() -> Math.abs(CashApplication.getInstance().getSettings().availableIncome - user().current) < 0.001);
    }

    @Test
    public void aSignTaskIsRunLikeAnAppTaskAndFromTheNextDayOffersASignThatCounts() {
        ActivityController<AdTaskDetailsActivity> screen = Robolectric.buildActivity(AdTaskDetailsActivity.class,
                openFromTaskList("1007")).setup();
        AdTaskDetailsActivity activity = screen.get();
        activity.openButton.performClick();
        untilInstallerOpens(activity.advertInfo.ad_download);
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.signin";
        shadowOf(activity.getPackageManager()).installPackage(installed);
        ShadowAndroidProcesses.foreground = "com.example.signin";
        activity.openButton.performClick();
        Waits.until(() -> {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
            return TaskDatabase.getSignTask(activity, "com.example.signin") != null;
        });
        // Once the task has run like an app task, the server reads 6 and a local sign record
        // exists with 0 of 5 signs. On the same day, a resumed screen offers 打开, not 签到.
        assertEquals(6, user().tasks.get("1007").status);
        TaskInfo sign = TaskDatabase.getSignTask(activity, "com.example.signin");
        assertEquals(0, sign.signCount);
        assertEquals(5, sign.signMaxCount);
        screen.pause().resume();
        assertEquals("打开", activity.openButton.getText().toString());

        // A day later: the record's sign day is then yesterday.
        Calendar yesterday = Calendar.getInstance();
        // Calendar.add rolls across month ends, so on the first of a month the stored day is the
        // last day of the month before.
        yesterday.add(Calendar.DATE, -1);
        sign.signDay = yesterday.get(Calendar.DAY_OF_MONTH);
        TaskDatabase.updateSignTask(activity, sign);
        screen.pause().resume();
        assertEquals("签到", activity.openButton.getText().toString());
        // The sign tap raises signCount to 1, and the server records exactly one sign day: today,
        // as State.today gives it.
        activity.openButton.performClick();
        Waits.until(() -> TaskDatabase.getSignTask(activity, "com.example.signin").signCount == 1);
        assertEquals(Arrays.asList(State.today()), user().tasks.get("1007").signDays);
    }

    @Test
    public void aQuickTaskOpensItsPageAndIsDoneOnceThePageWithTheWordIsShown() {
        AdTaskDetailsActivity activity = Robolectric.buildActivity(AdTaskDetailsActivity.class,
                openFromTaskList("1005")).setup().get();
        activity.openButton.performClick();
        // the list's start of this screen is recorded too: wait for the quick page itself
        Waits.until(() -> shadowOf(activity).peekNextStartedActivityForResult().intent.getComponent()
                .getClassName().equals(HtmlQuickTaskActivity.class.getName()));
        assertEquals(7, user().tasks.get("1005").status);

        Intent quick = shadowOf(activity).getNextStartedActivityForResult().intent;
        HtmlQuickTaskActivity page = Robolectric.buildActivity(HtmlQuickTaskActivity.class, quick).setup().get();
        WebView webView = (WebView) page.findViewById(R.id.webview);
        assertEquals("http://www.example/search?q=quick", shadowOf(webView).getLastLoadedUrl());
        // The WebView does not finish loading by itself here, so the page-finished callback is
        // called by hand with the loaded URL. Two more seconds of looper time then let the delayed
        // work after it run.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Waits.until(() -> user().tasks.get("1005").status == 6);
        assertEquals(6, TaskDatabase.getAdTask(activity, "com.example.quick").state);
        // paid shows that the server credited the quick task, on top of status 6.
        assertTrue(user().tasks.get("1005").paid);
    }

    @Test
    public void aSearchTaskOpensTheSearchAndIsDoneTenSecondsLater() {
        AdTaskDetailsActivity activity = Robolectric.buildActivity(AdTaskDetailsActivity.class,
                openFromTaskList("1006")).setup().get();
        activity.openButton.performClick();
        Waits.until(() -> "继续任务".equals(activity.openButton.getText().toString()));
        assertEquals(7, user().tasks.get("1006").status);

        activity.openButton.performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        assertEquals("http://www.example/search?q=%E8%B5%9A%E9%92%B1", search.getDataString());
        // 9 s keeps the task at 7, and one more second, 10 s in all, completes it, so the
        // ten-second mark is where the search counts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(7, user().tasks.get("1006").status);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Waits.until(() -> "已完成".equals(activity.openButton.getText().toString()));
        assertEquals(6, user().tasks.get("1006").status);
        assertEquals(6, TaskDatabase.getAdTask(activity, "com.example.search").state);
    }
}

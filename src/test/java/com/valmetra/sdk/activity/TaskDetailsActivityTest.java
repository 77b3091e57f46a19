/*
 * Robolectric tests of TaskDetailsActivity's action button as a task moves through download,
 * install, rebate and the server-side check. open() loads the task wall, follows the task's link
 * on the page the test server returns, and builds the details activity from the intent that
 * produced. It then feeds the activity the JSON that the page's script passes to checkCpi and
 * calls loadFinsh, as that script does. Task states sit in the server's taskwallStates, keyed by
 * user id and then task id. Tests write to that map to start from a given state and read it to
 * confirm what the server recorded. Each test uses its own user id string, so states set by one
 * test don't reach another.
 */
package com.valmetra.sdk.activity;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.dalmetra.miguo.TestCashApplication;
import com.dalmetra.miguo.Waits;
import com.valmetra.sdk.R;
import com.valmetra.sdk.util.AppConfig;
import com.valmetra.sdk.util.DownloadHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskDetailsActivityTest {

    /**
     * Opens the wall for this user, taps the task's link and lets the details page report the task
     * through the "wst" bridge as its script does.
     */
    static TaskDetailsActivity open(String user, String taskId) throws Exception {
        Intent intent = new Intent().putExtra(AppConfig.EXTRA_APP_KEY, "YOUR_APP_ID")
                .putExtra(AppConfig.EXTRA_USER_ID, user).putExtra(AppConfig.EXTRA_LANGUAGE, AppConfig.DEFAULT_LANGUAGE);
        TaskWallActivity wall = Robolectric.buildActivity(TaskWallActivity.class, intent).setup().get();
        // The page is fetched over the URL rather than rendered, because the WebView is not
        // running the page here.
        String wallPage = TaskWallActivityTest.fetch(shadowOf(wall.webView).getLastLoadedUrl());
        Intent details = TaskWallActivityTest.tap(wall, TaskWallActivityTest.link(wallPage, "task_id=" + taskId));
        TaskDetailsActivity activity = Robolectric.buildActivity(TaskDetailsActivity.class, details).setup().get();
        String page = TaskWallActivityTest.fetch(shadowOf(activity.webView).getLastLoadedUrl());
        // With (?s) the pattern spans lines, and the lazy group keeps the object up to the first
        // brace followed by "))". If the page has no such call, replaceAll returns the page
        // unchanged and checkCpi receives the whole HTML.
        activity.checkCpi(page.replaceAll("(?s).*wst\\.checkCpi\\(JSON\\.stringify\\((\\{.*?\\})\\)\\).*", "$1"));
        activity.loadFinsh();
        // The activity posts its button updates to the main looper; idling applies them before the
        // button is read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static Button button(TaskDetailsActivity activity) {
        return activity.findViewById(R.id.cpi_btn_state);
    }

    static Map<String, Integer> states(String user) {
        // computeIfAbsent gives a new user an empty map that the server then uses too, so values
        // put here change what the server answers for that user.
        return TestCashApplication.server().state.taskwallStates.computeIfAbsent(user, k -> new LinkedHashMap<>());
    }

    static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        Context context = RuntimeEnvironment.getApplication();
        // This only registers the package with the package manager, so installed-state checks see
        // it. No broadcast is sent, which is why packageAdded is a separate step.
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /** The system's PACKAGE_ADDED to the manifest's receivers (Robolectric's carry no data scheme). */
    static void packageAdded(String packageName) {
        // The data URI has the same form as the system's, "package:" plus the name, so a receiver
        // can tell which package was added.
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
        for (BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(added)) {
            // Receivers are called directly on the test thread, and the looper is idled afterward
            // so their posted work runs.
            receiver.onReceive(RuntimeEnvironment.getApplication(), added);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theButtonWalksATaskThroughDownloadInstallAndRebate() throws Exception {
        String user = "2,walk,1";
        TaskDetailsActivity activity = open(user, "tw-1");
        // A task with no recorded state shows the download label.
        assertEquals("下载", button(activity).getText().toString());

        // download (on a mobile network the user confirms first); the task is recorded as started
        button(activity).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Starting the task is a request to the server that runs asynchronously, so this waits
        // until the server's state for tw-1 becomes 1.
        Waits.until(() -> Integer.valueOf(1).equals(states(user).get("tw-1")));

        // the DownloadManager fetches the package and reports it complete: install
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(dm).getRequest(activity.downloadId);
        // The null check turns a missing request into a failed comparison of its URI.
        assertEquals(activity.downloadUrl, request == null ? null : shadowOf(request).getUri().toString());
        // Robolectric's DownloadManager fetches nothing. The file is written where the activity
        // expects it: the Downloads folder under external storage, under activity.fileName.
        File apk = new File(Environment.getExternalStorageDirectory(),
                Environment.DIRECTORY_DOWNLOADS + File.separator + activity.fileName);
        apk.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(TaskWallActivityTest.fetch(activity.downloadUrl).getBytes("UTF-8"));
        }
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The completion broadcast carries the download id, so the activity can match it to its
        // own download before switching to install.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, activity.downloadId));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("安装", button(activity).getText().toString());

        button(activity).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        // Installing hands the written file to the started activity as a file Uri, with the APK
        // MIME type.
        assertEquals(Uri.fromFile(apk), view.getData());
        assertEquals("application/vnd.android.package-archive", view.getType());

        // another package changes nothing; the task's package makes PackageReceiver ask for the rebate
        packageAdded("com.example.other");
        assertEquals("安装", button(activity).getText().toString());
        install("com.example.weather");
        packageAdded("com.example.weather");
        // The rebate label shows right after the broadcast. The server's answer then turns it into
        // the completed label and disables the button.
        assertEquals("领取奖励", button(activity).getText().toString());
        Waits.until(() -> "已完成".equals(button(activity).getText().toString()));
        assertFalse(button(activity).isEnabled());
        assertEquals(Integer.valueOf(-1), states(user).get("tw-1"));
        // The rebate is credited to the user's account in the server's taskwall map, 100 points
        // here.
        assertEquals(100, TestCashApplication.server().state.taskwall.get(user).points);
    }

    @Test
    public void aFailedDownloadTellsTheUserAndOffersTheDownloadAgain() throws Exception {
        TaskDetailsActivity activity = open("2,failed,1", "tw-1");
        button(activity).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(dm).getRequest(activity.downloadId);
        // Setting RUNNING and notifying DOWNLOAD_URI makes the activity's observer read the status
        // again, which shows the progress view.
        shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
        activity.getContentResolver().notifyChange(DownloadHelper.DOWNLOAD_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.downloadProgressView.getVisibility());

        // On FAILED the same path hides the progress view, restores the download label and shows a
        // toast.
        shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);
        activity.getContentResolver().notifyChange(DownloadHelper.DOWNLOAD_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.downloadProgressView.getVisibility());
        assertEquals("下载", button(activity).getText().toString());
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutAnAddressTheDetailsCloseAndHelpLoadsAnHttpsAddress() {
        ActivityController<TaskDetailsActivity> details =
                Robolectric.buildActivity(TaskDetailsActivity.class, new Intent()).setup();
        // Without a url extra, the details activity finishes during setup.
        assertTrue(details.get().isFinishing());
        // The rest of the lifecycle is run so the finished activity is torn down before the next
        // activity is built.
        details.pause().stop().destroy();

        String url = "https://api.taskwall.example/offwow/help.do";
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, new Intent().putExtra("url", url)).setup().get();
        // HelpActivity loads the url extra as given, https included.
        assertEquals(url, shadowOf((WebView) help.findViewById(R.id.webView1)).getLastLoadedUrl());
    }

    @Test
    public void anInstalledTaskShowsItsStateTheCheckCompletesItAndARefusalShowsTheServersText() throws Exception {
        // the state counts only for an installed package
        states("2,check,1").put("tw-2", 2);
        // State 2 is already set on the server, but the package is not installed, so the page
        // still offers the download.
        assertEquals("下载", button(open("2,check,1", "tw-2")).getText().toString());

        install("com.example.notes");
        TaskDetailsActivity activity = open("2,check,1", "tw-2");
        // Once the package is installed, state 2 shows its own label; clicking it asks the server
        // for the check, which moves the task to -1.
        assertEquals("已领取", button(activity).getText().toString());
        button(activity).performClick();
        Waits.until(() -> "已完成".equals(button(activity).getText().toString()));
        assertEquals(Integer.valueOf(-1), states("2,check,1").get("tw-2"));

        // the page showed the rebate, but the reward was taken meanwhile: the server's text, no change
        states("2,refused,1").put("tw-2", 1);
        TaskDetailsActivity refused = open("2,refused,1", "tw-2");
        assertEquals("领取奖励", button(refused).getText().toString());
        // The state is changed after the page opened, so the page still reported state 1 while the
        // server now treats the reward as taken.
        states("2,refused,1").put("tw-2", -1);
        button(refused).performClick();
        Waits.until(() -> "奖励已领取".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("领取奖励", button(refused).getText().toString());
    }
}

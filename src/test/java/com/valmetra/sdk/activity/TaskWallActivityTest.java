/*
 * Robolectric tests of TaskWallActivity, plus page helpers that TaskDetailsActivityTest also uses.
 * fetch reads a page from the test server over java.net.URL, link finds an href on it, and tap
 * hands a URL to the wall's WebViewClient as the WebView would. The main test follows the fixed
 * entry on the main screen into the wall, then the wall's links into task details and help. The
 * other test covers a missing app key.
 */
package com.valmetra.sdk.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmetra.miguo.MainActivity;
import com.dalmetra.miguo.TestCashApplication;
import com.dalmetra.miguo.Waits;
import com.dalmetra.miguo.activity.LoginActivityTest;
import com.dalmetra.miguo.model.AdTaskItem;
import com.tencent.tauth.Tencent;
import com.valmetra.sdk.R;
import com.valmetra.sdk.util.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskWallActivityTest {

    /** Fetches a page as the WebView would (through the stub server). */
    static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // The bytes are gathered first and decoded once at the end, so a multi-byte UTF-8
            // character split across two 4096-byte reads still decodes correctly.
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    static String link(String html, String contains) {
        // The text is quoted, so regex characters in it match literally. The first href containing
        // it wins, so "task_id=tw-1" would also match an earlier link to task_id=tw-10.
        Matcher m = Pattern.compile("href=\"([^\"]*" + Pattern.quote(contains) + "[^\"]*)\"").matcher(html);
        assertTrue("no link with " + contains, m.find());
        // HTML-escaped ampersands in the attribute are turned back into "&", as a browser would do
        // before following the link.
        return m.group(1).replace("&amp;", "&");
    }

    /** Taps a link of the wall page as its WebView would hand it over; returns the started intent. */
    static Intent tap(TaskWallActivity wall, String url) {
        // The client's return value is ignored. getNextStartedActivity gives null when the client
        // started nothing, and each intent is returned only once.
        shadowOf(wall.webView).getWebViewClient().shouldOverrideUrlLoading(wall.webView, url);
        return shadowOf(wall).getNextStartedActivity();
    }

    @Test
    public void theFixedEntryOpensTheWallWithItsKeysWhosePageOpensTasksAndHelp() throws Exception {
        LoginActivityTest.signIn();
        // The user's server id appears inside the SDK user id, as 2,<id>,1.
        String uid = TestCashApplication.server().state.byOpenid(Tencent.STAND_IN_OPENID).id;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(com.dalmetra.miguo.R.id.task_list_layout);
        String wallName = main.getResources().getStringArray(com.dalmetra.miguo.R.array.taskListNames)[0];
        // The list is filled asynchronously, so this waits for an adapter before searching it.
        Waits.until(() -> list.getAdapter() != null);
        int position = 0;
        // The search has no upper bound, so the wall entry must be in the list.
        while (!((AdTaskItem) list.getItemAtPosition(position)).ad_name.equals(wallName)) {
            position++;
        }
        list.performItemClick(null, position, position);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TaskWallActivity.class.getName(), intent.getComponent().getClassName());

        TaskWallActivity wall = Robolectric.buildActivity(TaskWallActivity.class, intent).setup().get();
        String wallUrl = shadowOf(wall.webView).getLastLoadedUrl();
        // The commas of 2,<uid>,1 are URL-encoded as %2C, and the app key, language and type=-1
        // are fixed in the URL.
        assertEquals("http://api.taskwall.example/offwow/getTaskList.do?website_id=YOUR_APP_ID&user_id=2%2C"
                + uid + "%2C1&language=zh_CN&type=-1", wallUrl);
        String page = fetch(wallUrl);
        assertTrue(page, page.contains("Example Weather") && page.contains("Example Notes"));

        Intent details = tap(wall, link(page, "task_id=tw-1"));
        assertEquals(TaskDetailsActivity.class.getName(), details.getComponent().getClassName());
        TaskDetailsActivity detailsActivity = Robolectric.buildActivity(TaskDetailsActivity.class, details)
                .setup().get();
        // The details activity loads its url extra unchanged, and that extra still carries the app
        // key.
        assertEquals(details.getStringExtra("url"), shadowOf(detailsActivity.webView).getLastLoadedUrl());
        assertTrue(details.getStringExtra("url").contains("website_id=YOUR_APP_ID"));

        Intent help = tap(wall, link(page, "help.do"));
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        HelpActivity helpActivity = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        WebView helpView = helpActivity.findViewById(R.id.webView1);
        String helpPage = fetch(shadowOf(helpView).getLastLoadedUrl());
        assertTrue(helpPage, helpPage.contains("下载安装任务应用"));
        // The title is cut out of the fetched page and handed to onReceivedTitle, as a rendering
        // WebView would, so the banner shows it.
        String title = helpPage.replaceAll("(?s).*<title>(.*)</title>.*", "$1");
        shadowOf(helpView).getWebChromeClient().onReceivedTitle(helpView, title);
        assertEquals("任务墙帮助", ((TextView) helpActivity.findViewById(R.id.banner_title)).getText().toString());

        // another link stays in the wall
        String other = "http://api.taskwall.example/offwow/getTaskList.do?type=1";
        // A wall link that is neither details nor help is loaded in the same WebView instead of
        // starting an activity.
        shadowOf(wall.webView).getWebViewClient().shouldOverrideUrlLoading(wall.webView, other);
        assertEquals(other, shadowOf(wall.webView).getLastLoadedUrl());
    }

    @Test
    public void withoutAnAppKeyTheWallShowsItsDialogAndOkClosesIt() {
        // The intent carries a user id but no EXTRA_APP_KEY, which makes the wall show its error
        // dialog.
        Intent intent = new Intent().putExtra(AppConfig.EXTRA_USER_ID, "2,1,1");
        ActivityController<TaskWallActivity> controller = Robolectric.buildActivity(TaskWallActivity.class, intent).setup();
        TaskWallActivity wall = controller.get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("缺少应用密钥", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The activity finishes from the button's posted work, so the looper is idled before
        // isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(wall.isFinishing());
        controller.pause().stop().destroy();
    }
}

/*
 * Checks that lucky task "1004" opens LuckyTaskActivity and that its WebView loads the lucky page
 * with a token the server issued for this user and task.
 */
package com.dalmetra.miguo.activity;

import android.content.Intent;

import com.dalmetra.miguo.TestCashApplication;
import com.dalmetra.miguo.Waits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LuckyTaskActivityTest {

    @Test
    public void theLuckyPageLoadsWithTheTokenTheServerIssued() {
        Intent intent = AdTaskDetailsActivityTest.openFromTaskList("1004");
        assertEquals(LuckyTaskActivity.class.getName(), intent.getComponent().getClassName());
        LuckyTaskActivity activity = Robolectric.buildActivity(LuckyTaskActivity.class, intent).setup().get();

        // The URL is loaded only after a server round trip, so the test waits on the shadow's last
        // loaded URL.
        Waits.until(() -> shadowOf(activity.webView).getLastLoadedUrl() != null);

        String url = shadowOf(activity.webView).getLastLoadedUrl();
        String prefix = "http://api.rewards.example/lucky/index?token=";
        // The URL must start with the prefix; the remainder is the token, which luckyTokens maps
        // to the user id and task id.
        assertEquals(prefix, url.substring(0, prefix.length()));
        assertArrayEquals(new String[] {AdTaskDetailsActivityTest.user().id, "1004"},
                TestCashApplication.server().state.luckyTokens.get(url.substring(prefix.length())));
    }
}

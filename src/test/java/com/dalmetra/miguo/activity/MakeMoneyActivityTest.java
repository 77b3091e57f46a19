/*
 * Tests MakeMoneyActivity, which splits offers into groups, shows the expected income for a chosen
 * group and starts DLTaskService for it, under a chosen accessibility setting and network type.
 * open signs in, builds MainActivity until its task list holds more than three entries, waits a
 * further second, stops it, then writes the accessibility setting and the active network before
 * building the screen and waiting for the group spinner to enable. The first test puts ten extra
 * offers ahead of the server's "dianle" offers and, in finally, restores the list and takes back
 * the points they earned. The other two check the WiFi-only block and the accessibility hint.
 */
package com.dalmetra.miguo.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalmetra.miguo.MainActivity;
import com.dalmetra.miguo.R;
import com.dalmetra.miguo.TestCashApplication;
import com.dalmetra.miguo.Waits;
import com.dalmetra.miguo.application.CashApplication;
import com.dalmetra.miguo.service.DLTaskService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MakeMoneyActivityTest {

    /** Signs in, lets MainActivity set up DevInit and load its list, then opens MakeMoneyActivity. */
    private static MakeMoneyActivity open(boolean accessibilityOn, int networkType) {
        LoginActivityTest.signIn();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ListView list = main.get().findViewById(R.id.task_list_layout);
        // More than three entries in the task list is taken as the sign that MainActivity has
        // loaded it.
        Waits.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 3);
        // DevInit keeps one offer-list listener: let the refreshes the points polls start finish first.
        long settled = System.currentTimeMillis() + 1000;
        // A wall-clock wait of one second, as the comment above explains, before MainActivity is
        // paused and stopped.
        Waits.until(() -> System.currentTimeMillis() > settled);
        main.pause().stop();
        Context app = CashApplication.getInstance();
        // Listing InstallAccessService in the secure setting turns the service on for the screen's
        // check; an empty string turns it off.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                accessibilityOn ? "com.dalmetra.miguo/.service.InstallAccessService" : "");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is reported as connected, of the given type: TYPE_WIFI or
        // TYPE_MOBILE.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                networkType, 0, true, NetworkInfo.State.CONNECTED));
        MakeMoneyActivity activity = Robolectric.buildActivity(MakeMoneyActivity.class,
                new Intent(app, MakeMoneyActivity.class)).setup().get();
        Spinner groups = activity.findViewById(R.id.sp_select_task_num);
        // An enabled group spinner shows the offers have arrived and the groups are built.
        Waits.until(() -> groups.isEnabled());
        return activity;
    }

    @Test
    public void offersComeInGroupsOfFiveAndStartRunsTheChosenTasks() throws Exception {
        State state = TestCashApplication.server().state;
        JSONObject dianle = state.data.optJSONObject("dianle");
        JSONArray original = dianle.optJSONArray("offers");
        try {
            JSONArray offers = new JSONArray();
            for (int i = 1; i <= 10; i++) {
                // Offer i copies the first original offer with its own package, name and number i;
                // the expected incomes match sums of these numbers: 1+…+5 = 15 for five tasks,
                // 1+…+10 = 55 for ten.
                offers.put(new JSONObject(original.get(0).toString()).put("pack_name", "com.example.auto" + i)
                        .put("name", "自动任务" + i).put("number", i));
            }
            // The originals go after the ten copies, so the copies fill the first groups; twelve
            // offers in all give the groups 5, 10 and 12.
            for (int i = 0; i < original.length(); i++) {
                offers.put(original.get(i));
            }
            dianle.put("offers", offers);
            MakeMoneyActivity activity = open(true, ConnectivityManager.TYPE_WIFI);
            // The ad account is keyed "2,<userId>,1"; its points before the run are the base for
            // the +55 check.
            State.AdAccount account = state.dianle.get("2," + CashApplication.getInstance().getSettings().userId + ",1");
            long before = account.points;

            Spinner groups = activity.findViewById(R.id.sp_select_task_num);
            assertEquals(3, groups.getCount());
            assertEquals(Arrays.asList("5个任务", "10个任务", "12个任务"), Arrays.asList(groups.getItemAtPosition(0),
                    groups.getItemAtPosition(1), groups.getItemAtPosition(2)));
            TextView income = activity.findViewById(R.id.tv_expect_can_income);
            assertEquals("预计收入15元", income.getText().toString());
            groups.setSelection(1);
            Waits.until(() -> "预计收入55元".equals(income.getText().toString()));

            activity.findViewById(R.id.btn_start).performClick();
            Intent start = shadowOf(activity).getNextStartedService();
            assertEquals(DLTaskService.class.getName(), start.getComponent().getClassName());
            // Group position 1 sends task_num 10, while task_names carries all twelve offers in
            // list order, starting with 自动任务1.
            assertEquals(10, start.getIntExtra("task_num", 0));
            assertEquals(12, start.getStringArrayListExtra("task_names").size());
            assertEquals("自动任务1", start.getStringArrayListExtra("task_names").get(0));
            assertEquals("com.example.auto1", start.getStringArrayListExtra("task_packages").get(0));
            // The start button is disabled while the run is under way.
            assertFalse(activity.findViewById(R.id.btn_start).isEnabled());

            // The service is built from the intent the screen sent and started; the test then
            // waits until it reports it is no longer running.
            Robolectric.buildService(DLTaskService.class, start).create().startCommand(0, 1);
            Waits.until(() -> !DLTaskService.isRunning);
            assertEquals("自动任务已完成", ShadowToast.getTextOfLatestToast());
            // Points rise by exactly 55, and only the first ten offers are credited: 自动任务10 is,
            // the original Example Game is not.
            assertEquals(before + 55, account.points);
            assertTrue(account.credited.contains("ADLIST:自动任务10"));
            assertFalse(account.credited.contains("ADLIST:Example Game"));
        } finally {
            // Restores the original offers and, for each credited copy, removes the credit and
            // subtracts its i, so the server state is as before this test.
            dianle.put("offers", original);
            for (State.AdAccount account : state.dianle.values()) {
                for (int i = 1; i <= 10; i++) {
                    if (account.credited.remove("ADLIST:自动任务" + i)) {
                        account.points -= i;
                    }
                }
            }
        }
    }

    @Test
    public void wifiOnlyBlocksAStartOnMobileDataUntilAnyNetworkIsChosen() {
        MakeMoneyActivity activity = open(true, ConnectivityManager.TYPE_MOBILE);
        Spinner groups = activity.findViewById(R.id.sp_select_task_num);
        // With the original offers only, the single group is of two tasks.
        assertEquals("2个任务", groups.getItemAtPosition(0));

        activity.findViewById(R.id.btn_start).performClick();
        // On mobile data with the default network choice the start is refused with a toast and no
        // service is started.
        assertEquals("当前不是WiFi网络", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedService());

        Spinner network = activity.findViewById(R.id.sp_select_net_work);
        network.setSelection(1);
        // Idling the main looper delivers the spinner's selection before the next tap.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btn_start).performClick();
        // With position 1 chosen on the network spinner, the start goes through on mobile data
        // with both tasks.
        assertEquals(2, shadowOf(activity).getNextStartedService().getIntExtra("task_num", 0));
    }

    @Test
    public void withTheAccessibilityServiceOffTheHintOpensAndNothingStarts() {
        MakeMoneyActivity activity = open(false, ConnectivityManager.TYPE_WIFI);

        activity.findViewById(R.id.btn_start).performClick();
        // With the service off, the start is refused and no service is started.
        assertEquals("请先开启辅助功能", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedService());

        // Each call removes one queued start, so the loop empties the queue before the hint row is
        // tapped.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the sign-in's start of MainActivity
        }
        activity.findViewById(R.id.rl_accredit_make_money).performClick();
        // The hint row starts two activities: first the guide screen, then the system
        // accessibility settings.
        Intent hint = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, hint).setup().get();
        assertEquals("开启服务", ((TextView) guide.findViewById(R.id.activity_miuidetail_tv)).getText().toString());
        // Tapping the guide's panel, labelled 开启服务, finishes the guide.
        guide.findViewById(R.id.activity_miuidetail).performClick();
        assertTrue(guide.isFinishing());
    }
}

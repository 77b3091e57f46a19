/*
 * Checks the offers of two ad services, the DianLe and Waps accounts on the stub server, that the
 * main task list mixes in. An offer is opened from its row, started on the detail screen and
 * credited to the user's account with that service. A resumed task list then drops the offer,
 * stores the new total in CounterStore and shows no row twice. The static helpers find rows by
 * ad_name and build the key under which the stub server files the signed-in user's service
 * accounts; other test classes reuse them.
 */
package com.dalmetra.miguo.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmetra.miguo.MainActivity;
import com.dalmetra.miguo.R;
import com.dalmetra.miguo.TestCashApplication;
import com.dalmetra.miguo.Waits;
import com.dalmetra.miguo.model.AdTaskItem;
import com.dalmetra.miguo.model.ColoredText;
import com.dalmetra.miguo.util.CounterStore;
import com.tencent.tauth.Tencent;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdDianLeTaskDetailActivityTest {

    @Test
    public void aDianleOfferOfTheTaskListIsCreditedAndTheTotalFollows() {
        ActivityController<MainActivity> main = startMain();
        ListView list = main.get().findViewById(R.id.task_list_layout);
        Waits.until(() -> row(list, "Example Game") != null);
        AdTaskItem offer = row(list, "Example Game");
        assertEquals("30", offer.ad_points);
        assertTrue(hasTag(offer, "有签到任务"));
        State.AdAccount account = account(TestCashApplication.server().state.dianle);
        long before = account.points;

        AdDianLeTaskDetailActivity detail = open(main.get(), list, "Example Game");
        assertEquals("12034人已下载", text(detail, R.id.xiafa_task_details_details_textview));
        assertEquals("12.5MB", text(detail, R.id.xiafa_task_size));
        assertEquals("+30积分", text(detail, R.id.xiafa_task_details_score_textview));
        Button button = detail.findViewById(R.id.btn_open_xiafa_task_two);
        button.performClick();
        assertEquals("下载中", button.getText().toString());
        // The test waits until a message with what 1 is queued on the screen's handler, then moves
        // the looper clock five seconds; only after that does the button read 已完成 and the points
        // rise by 30.
        Waits.until(() -> detail.handler.hasMessages(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("已完成", button.getText().toString());
        assertTrue(button.isEnabled());
        assertEquals(before + 30, account.points);

        // Resuming the main screen reloads the list: dl_score must equal the service total, before
        // + 30, and the finished offer must be gone.
        main.pause().resume();
        Waits.until(() -> CounterStore.getLong(main.get(), "dl_score") == before + 30
                && row(list, "Example Game") == null);
        // Each remaining name is counted, so a reload that appended rows beside the old ones would
        // fail here.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String name = ((AdTaskItem) list.getAdapter().getItem(i)).ad_name;
            assertEquals(name, 1, count(list, name));
        }
    }

    @Test
    public void aRefusedDownloadResetsTheButtonAndTellsTheUser() {
        ActivityController<MainActivity> main = startMain();
        ListView list = main.get().findViewById(R.id.task_list_layout);
        Waits.until(() -> row(list, "Example Music") != null);
        AdDianLeTaskDetailActivity detail = open(main.get(), list, "Example Music");
        // done meanwhile on another device: the service refuses a second credit
        account(TestCashApplication.server().state.dianle).credited.add("ADLIST:Example Music");

        Button button = detail.findViewById(R.id.btn_open_xiafa_task_two);
        button.performClick();
        // The refused credit is reported as 网络错误, and the button returns to 开始任务 and stays enabled
        // so the user can try again.
        Waits.until(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("开始任务", button.getText().toString());
        assertTrue(button.isEnabled());
    }

    @Test
    public void aWapsOfferOfTheTaskListIsDownloadedAndItsPointsRefreshTheList() throws Exception {
        // with an ad order the reload puts the new ads in place of the old ones
        TestCashApplication.server().state.data.put("ad_sort", new JSONArray("[1]"));
        try {
            ActivityController<MainActivity> main = startMain();
            ListView list = main.get().findViewById(R.id.task_list_layout);
            Waits.until(() -> row(list, "Example Reader") != null);
            assertEquals("40", row(list, "Example Reader").ad_points);
            // The Waps account appears only after the app's requests reach that service, so the
            // test waits for it before reading the points it starts from.
            Waits.until(() -> TestCashApplication.server().state.waps.containsKey(sdkUser()));
            State.AdAccount account = TestCashApplication.server().state.waps.get(sdkUser());
            long before = account.points;

            AdDianLeTaskDetailActivity detail = open(main.get(), list, "Example Reader");
            assertEquals("8.2MB", text(detail, R.id.xiafa_task_size));
            detail.findViewById(R.id.btn_open_xiafa_task_two).performClick();
            Waits.until(() -> account.points == before + 40);

            main.pause().resume();
            // waps_points is read as an int and compared with the long total; Example Puzzle must
            // show up once, in place of the finished Example Reader.
            Waits.until(() -> CounterStore.getInt(main.get(), "waps_points") == before + 40
                    && row(list, "Example Reader") == null && row(list, "Example Puzzle") != null);
            assertEquals(1, count(list, "Example Puzzle"));
        } finally {
            // The ad order is removed even when an assertion fails, so later tests reading the
            // same server state get the list without it.
            TestCashApplication.server().state.data.remove("ad_sort");
        }
    }

    /**
     * LoginActivityTest.signIn leaves the QQ account signed in; the main screen is then built
     * without an intent.
     */
    static ActivityController<MainActivity> startMain() {
        LoginActivityTest.signIn();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Taps the row as the user would and opens the screen the task list starts for it. */
    static AdDianLeTaskDetailActivity open(MainActivity main, ListView list, String name) {
        list.performItemClick(null, position(list, name), 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AdDianLeTaskDetailActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AdDianLeTaskDetailActivity.class, intent).setup().get();
    }

    /**
     * The account key is the user's server id between the fixed parts 2 and 1: id 17 gives 2,17,1.
     */
    static String sdkUser() {
        return "2," + TestCashApplication.server().state.byOpenid(Tencent.STAND_IN_OPENID).id + ",1";
    }

    /**
     * Works for either service's map. The account is made only once the app has talked to that
     * service, so this waits for it.
     */
    static State.AdAccount account(java.util.Map<String, State.AdAccount> accounts) {
        Waits.until(() -> accounts.containsKey(sdkUser()));
        return accounts.get(sdkUser());
    }

    /**
     * Returns the first row whose ad_name matches, or -1. A missing adapter also gives -1, so it
     * can be polled before the list is filled.
     */
    static int position(ListView list, String name) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (name.equals(((AdTaskItem) list.getAdapter().getItem(i)).ad_name)) {
                return i;
            }
        }
        return -1;
    }

    static int count(ListView list, String name) {
        int n = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            n += name.equals(((AdTaskItem) list.getAdapter().getItem(i)).ad_name) ? 1 : 0;
        }
        return n;
    }

    /**
     * Null when no row has the name, which lets callers wait for an offer to appear or to be gone.
     */
    static AdTaskItem row(ListView list, String name) {
        int i = position(list, name);
        return i < 0 ? null : (AdTaskItem) list.getAdapter().getItem(i);
    }

    static boolean hasTag(AdTaskItem item, String text) {
        for (ColoredText tag : item.tags) {
            if (text.equals(tag.getText())) {
                return true;
            }
        }
        return false;
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

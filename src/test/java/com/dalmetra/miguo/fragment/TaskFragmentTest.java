/*
 * Tests MainActivity's task tab against the stub server. openTaskList signs in through
 * LoginActivityTest, builds MainActivity and waits until the list's first title is 收徒. titles
 * reads each row's ad_name from the adapter, and expected prefixes the two fixed head rows. The
 * tests check list order under the server's task_sort, placement of ended ads, labels from locally
 * saved task states and the screen each row type opens. They also check ten-per-page loading of
 * the records page and the marquee notes.
 */
package com.dalmetra.miguo.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dalmetra.miguo.MainActivity;
import com.dalmetra.miguo.R;
import com.dalmetra.miguo.TestCashApplication;
import com.dalmetra.miguo.Waits;
import com.dalmetra.miguo.activity.AdCheckedTaskDetailsActivity;
import com.dalmetra.miguo.activity.AdTaskDetailsActivity;
import com.dalmetra.miguo.activity.HtmlTaskDetailsActivity;
import com.dalmetra.miguo.activity.LoginActivityTest;
import com.dalmetra.miguo.activity.LuckyTaskActivity;
import com.dalmetra.miguo.activity.UserSignTaskActivity;
import com.dalmetra.miguo.application.CashApplication;
import com.dalmetra.miguo.database.TaskDatabase;
import com.dalmetra.miguo.model.AdTaskItem;
import com.dalmetra.miguo.model.TaskInfo;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskFragmentTest {

    /**
     * The stub server's ad titles in the order the list shows them, between the head rows and the
     * offers.
     */
    private static final List<String> ADS = Arrays.asList("阅读小说", "购物助手", "网页注册", "幸运抽奖",
            "快速搜索", "搜索任务", "签到任务");

    /** Signs in, opens MainActivity and waits until the task list is loaded (apprentice row on top). */
    static MainActivity openTaskList() {
        // The sign-in's own started intent is discarded, so later getNextStartedActivity calls see
        // only the list's starts.
        shadowOf(LoginActivityTest.signIn()).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.task_list_layout);
        // indexOf == 0 requires the apprentice row to be first, not merely present, before the
        // list counts as loaded.
        Waits.until(() -> titles(list).indexOf("收徒") == 0);
        return main;
    }

    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        // A null adapter before loading gives an empty list rather than an exception, so titles
        // can be polled.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            titles.add(((AdTaskItem) adapter.getItem(i)).ad_name);
        }
        return titles;
    }

    static List<String> expected(String... around) {
        List<String> all = new ArrayList<String>(Arrays.asList("收徒", "每日签到"));
        all.addAll(Arrays.asList(around));
        return all;
    }

    @Test
    public void afterSignInTheTaskTabListsTheServersAdsOffersAndFixedEntriesInItsOrder() throws Exception {
        JSONObject data = TestCashApplication.server().state.data;
        // The layout asserted below holds for this default task_sort; a different server default
        // changes the expected order.
        assertEquals("[6,1,7,4]", data.getJSONArray("task_sort").toString());
        Set<String> offers = new HashSet<String>();
        JSONArray waps = data.getJSONObject("waps").getJSONArray("offers");
        for (int i = 0; i < waps.length(); i++) {
            offers.add(waps.getJSONObject(i).getString("Name"));
        }
        JSONArray dianle = data.getJSONObject("dianle").getJSONArray("offers");
        for (int i = 0; i < dianle.length(); i++) {
            offers.add(dianle.getJSONObject(i).getString("name"));
        }
        MainActivity main = openTaskList();
        ListView list = main.findViewById(R.id.task_list_layout);
        // 2 head rows + 7 ads + 3 fixed entries, plus the distinct offer names: with n names that
        // is 12 + n rows.
        int size = 2 + ADS.size() + offers.size() + 3;
        Waits.until(() -> titles(list).size() == size);

        List<String> titles = titles(list);
        List<String> head = expected();
        head.addAll(ADS);
        assertEquals(head, titles.subList(0, head.size()));
        // Offers are compared as a set because their order within the block isn't asserted; the
        // waps offers use the key Name and the dianle offers name.
        assertEquals(offers, new HashSet<String>(titles.subList(head.size(), size - 3)));
        assertEquals(Arrays.asList("任务墙", "有米任务", "深度任务"), titles.subList(size - 3, size));
        // a search ad with more than 100000 left is tagged with its search word
        assertEquals("赚钱", ((AdTaskItem) list.getItemAtPosition(titles.indexOf("搜索任务"))).tags.get(0).getText());
    }

    @Test
    public void theServersTaskOrderIsFollowedAndEndedAdsGoLast() throws Exception {
        State state = TestCashApplication.server().state;
        JSONArray ads = state.list("ads");
        JSONArray withEnded = new JSONArray().put(new JSONObject().put("ad_id", "1099")
                .put("ad_packname", "com.example.ended").put("ad_name", "已抢完").put("ad_num", "0"));
        for (int i = 0; i < ads.length(); i++) {
            withEnded.put(ads.get(i));
        }
        // task_sort [4, 6] leaves 任务墙 before the ads, with no offers and no other fixed entries,
        // as the expected list shows.
        state.data.put("ads", withEnded).put("task_sort", new JSONArray("[4, 6]"));
        try {
            MainActivity main = openTaskList();

            List<String> want = expected("任务墙");
            want.addAll(ADS);
            want.add("已抢完");
            assertEquals(want, titles(main.findViewById(R.id.task_list_layout)));
        } finally {
            // The server state was changed in place, so it is restored even when an assert fails.
            state.data.put("ads", ads).remove("task_sort");
        }
    }

    @Test
    public void localTaskStatesLabelTheRowsAndDropDoneAds() {
        // adType 1 in state 6 must drop 阅读小说 from the list; adType 4 in state 7 must label 网页注册 as
        // waiting to commit.
        saveTask("com.example.reader", 1, 6);
        saveTask("com.example.web", 4, 7);
        MainActivity main = openTaskList();
        ListView list = main.findViewById(R.id.task_list_layout);

        List<String> titles = titles(list);
        assertFalse(titles.contains("阅读小说"));
        // getView builds the row directly, so its state label is read without the list being laid
        // out.
        View row = list.getAdapter().getView(titles.indexOf("网页注册"), null, list);
        assertEquals(main.getString(R.string.state_wait_commit),
                ((TextView) row.findViewById(R.id.task_list_download_state_textview)).getText().toString());
    }

    static void saveTask(String packageName, int adType, int state) {
        TaskInfo task = new TaskInfo();
        task.packageName = packageName;
        task.adType = adType;
        task.state = state;
        TaskDatabase.saveAdTask(CashApplication.getInstance(), task);
    }

    @Test
    public void aClickOpensTheScreenOfTheRowsTypeAndNeedsASignIn() {
        MainActivity main = openTaskList();
        ListView list = main.findViewById(R.id.task_list_layout);
        String[][] rows = {{"阅读小说", AdTaskDetailsActivity.class.getName()},
                {"购物助手", AdCheckedTaskDetailsActivity.class.getName()},
                {"网页注册", HtmlTaskDetailsActivity.class.getName()},
                {"幸运抽奖", LuckyTaskActivity.class.getName()},
                {"快速搜索", AdTaskDetailsActivity.class.getName()},
                {"每日签到", UserSignTaskActivity.class.getName()}};
        for (String[] row : rows) {
            int position = titles(list).indexOf(row[0]);
            // performItemClick needs only position and id here; the title is the failure message
            // when a row starts the wrong class.
            list.performItemClick(null, position, position);
            assertEquals(row[0], row[1],
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        // Row 0, the apprentice row, switches the ViewPager to page 1 instead of starting a
        // screen.
        list.performItemClick(null, 0, 0);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewPager_content)).getCurrentItem());

        // With loggedIn cleared the click is refused: nothing is started and the no_login toast
        // shows.
        CashApplication.getInstance().getSettings().loggedIn = false;
        // Position 2 is the first server ad, 阅读小说, which opened a screen above while signed in.
        list.performItemClick(null, 2, 2);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.no_login), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theRecordsPageLoadsTenAPageUntilTheEnd() {
        LoginActivityTest.signIn();
        State state = TestCashApplication.server().state;
        State.User user = state.byOpenid(Tencent.STAND_IN_OPENID);
        // Twelve credits exceed one page of ten, so reaching the end takes a second page load.
        for (int i = 1; i <= 12; i++) {
            state.credit(user, 0.1, "记录" + i, "", "");
        }
        List<String> want = new ArrayList<String>();
        for (State.Income income : user.incomes) {
            // Only TASK and SIGN incomes count as records; inserting each at 0 reverses the income
            // order to match the page's order.
            if (income.kind == State.Income.TASK || income.kind == State.Income.SIGN) {
                want.add(0, income.name);
            }
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.txt_task_record).performClick();
        ListView records = main.findViewById(R.id.task_record_layout);
        TextView footer = main.findViewById(R.id.footer_textview);
        Waits.until(() -> records.getAdapter().getCount() > 1);

        Waits.until(() -> {
            // Each poll scrolls to the last item to trigger the next page; polling stops once the
            // footer shows R.string.end.
            records.setSelection(records.getAdapter().getCount() - 1);
            return main.getString(R.string.end).equals(footer.getText().toString());
        });
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < records.getAdapter().getCount(); i++) {
            TextView title = records.getAdapter().getView(i, null, records)
                    .findViewById(R.id.task_record_title_textview);
            // Items without a title view are skipped, so only record titles are compared.
            if (title != null) {
                shown.add(title.getText().toString());
            }
        }
        assertEquals(want, shown);
    }

    @Test
    public void theMarqueeShowsTheServersNotes() throws Exception {
        MainActivity main = openTaskList();
        ViewFlipper flipper = main.findViewById(R.id.viewflipper);
        JSONArray notes = TestCashApplication.server().state.list("notes");
        // One child per note is expected, in server order, each a TextView holding the note's
        // info.
        Waits.until(() -> flipper.getChildCount() == notes.length());

        for (int i = 0; i < notes.length(); i++) {
            assertEquals(notes.getJSONObject(i).getString("info"),
                    ((TextView) flipper.getChildAt(i)).getText().toString());
        }
    }
}

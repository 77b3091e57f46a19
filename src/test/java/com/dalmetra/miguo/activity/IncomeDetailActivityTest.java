/*
 * Checks that the income-detail screen lists the server's credited incomes newest first, reading
 * the title and price views through CashedDetailActivityTest.rows. The user is preset with 1.5 and
 * given two more incomes, one day and three days old. The expected order puts the 1.5 row first,
 * the one-day sign-in income second and the three-day task income last.
 */
package com.dalmetra.miguo.activity;

import android.content.Intent;
import android.widget.ListView;

import com.dalmetra.miguo.MainActivity;
import com.dalmetra.miguo.R;
import com.dalmetra.miguo.TestCashApplication;
import com.dalmetra.miguo.Waits;
import com.dalmetra.miguo.fragment.WithdrawalsFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IncomeDetailActivityTest {

    @Test
    public void theIncomeListShowsTheServersCreditedTasksNewestFirst() {
        State.User u = WithdrawalsFragmentTest.presetUser(1.5);
        State state = TestCashApplication.server().state;
        // A TASK income of 2 from three days ago, shown last as +2.0元.
        state.add(u, new State.Income(State.now() - 3 * 86400, 2, "安装试玩", "", "", null,
                State.Income.TASK));
        // A SIGN income of 0.3 from one day ago, shown between the other two.
        state.add(u, new State.Income(State.now() - 86400, 0.3, "每日签到", "", "", null,
                State.Income.SIGN));
        MainActivity main = WithdrawalsFragmentTest.signInToWithdrawalsTab().get();
        main.findViewById(R.id.rl_income_detailed).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        IncomeDetailActivity screen =
                Robolectric.buildActivity(IncomeDetailActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.income_detail_listview);
        int[] ids = {R.id.task_record_title_textview, R.id.task_record_price_textview};

        // The list loads asynchronously, so the test waits for exactly three rows before
        // comparing.
        Waits.until(() -> CashedDetailActivityTest.rows(list, ids).size() == 3);
        assertEquals(Arrays.asList("试玩任务 | +1.5元", "每日签到 | +0.3元", "安装试玩 | +2.0元"),
                CashedDetailActivityTest.rows(list, ids));
    }
}

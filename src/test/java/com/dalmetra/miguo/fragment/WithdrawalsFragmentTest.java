/*
 * Robolectric tests of the withdrawals tab of MainActivity, checked against the in-process server
 * that TestCashApplication exposes. presetUser rebuilds the server's record for the account the
 * sign-in flow uses and seeds its income. signInToWithdrawalsTab then runs the login flow, opens
 * MainActivity from the intent that login started and switches to the tab. The test seeds the user
 * before signing in, so the first summary the tab shows already holds the 30 credited, and then
 * checks that a later credit shows up after the screen resumes.
 */
package com.dalmetra.miguo.fragment;

import android.content.Intent;
import android.widget.TextView;

import com.dalmetra.miguo.MainActivity;
import com.dalmetra.miguo.R;
import com.dalmetra.miguo.TestCashApplication;
import com.dalmetra.miguo.Waits;
import com.dalmetra.miguo.activity.LoginActivityTest;
import com.dalmetra.miguo.util.CounterStore;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WithdrawalsFragmentTest {

    /**
     * The QQ stand-in's user on the server, made afresh: phone bound, registered two days ago,
     * with one credited task of the given money.
     */
    public static State.User presetUser(double credited) {
        // Every edit to the shared State in this file holds its monitor, here and around the later
        // credit in the test.
        State state = TestCashApplication.server().state;
        synchronized (state) {
            // An earlier test may have left a user with this openid; removing it by id makes each
            // call start from a new user with no income, bindings or task states.
            State.User old = state.byOpenid(Tencent.STAND_IN_OPENID);
            if (old != null) {
                state.users.remove(old.id);
            }
            State.User u = state.newUser(Tencent.STAND_IN_OPENID);
            u.phone = "13800000000";
            // Two days is 2 * 86400 = 172800 seconds, subtracted from State.now(), so registerTime
            // counts in seconds.
            u.registerTime = State.now() - 2 * 86400;
            // A credited amount of 0 or less credits nothing, which leaves a user with no income
            // at all.
            if (credited > 0) {
                state.credit(u, credited, "试玩任务", "http://img.example/t.png", "");
            }
            return u;
        }
    }

    /** Signs in from the start and taps the withdrawals tab of the MainActivity it opens. */
    public static ActivityController<MainActivity> signInToWithdrawalsTab() {
        // The intent LoginActivity started for MainActivity is reused, so the activity built here
        // gets the same extras a real sign-in hands it.
        Intent main = shadowOf(LoginActivityTest.signIn()).getNextStartedActivity();
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, main).setup();
        controller.get().findViewById(R.id.txt_menu_bottom_withdrawals).performClick();
        // The click's effects are posted to the main looper; idling runs them before the
        // controller is returned, so callers read the tab's final views.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * The view must be a TextView, or the cast throws.
     */
    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void theTabShowsTheServersSummaryAndFollowsItAfterNewIncome() {
        State.User u = presetUser(30);
        ActivityController<MainActivity> controller = signInToWithdrawalsTab();
        MainActivity main = controller.get();
        // A 30 credit with nothing withdrawn gives 30.0 available, 30.0 in all and 0.0 raised.
        assertEquals("30.0元", text(main, R.id.tv_available_income));
        assertEquals("30.0元", text(main, R.id.tv_all_income));
        assertEquals("0.0元", text(main, R.id.tv_raised_income));

        // A task is credited on the server; the app counts it in me_score, and the main screen's
        // next resume fetches api2/moeny_summary.
        synchronized (TestCashApplication.server().state) {
            TestCashApplication.server().state.credit(u, 2.5, "签到", "", "");
        }
        // Raises the local counter by one, as the app does when it counts a task, so the app's
        // state matches the server's new credit.
        CounterStore.putLong(main, "me_score", CounterStore.getLong(main, "me_score") + 1);
        // Pausing and then resuming runs onResume again, which is where the summary is fetched.
        controller.pause().resume();
        // The fetch runs asynchronously, so this polls until the text reaches 30 + 2.5 = 32.5.
        Waits.until(() -> "32.5元".equals(text(main, R.id.tv_available_income)));
        assertEquals("32.5元", text(main, R.id.tv_all_income));
        // income_detailed shows only the new 2.5 credit, not the 32.5 total.
        assertEquals("2.5元", text(main, R.id.income_detailed));
    }
}

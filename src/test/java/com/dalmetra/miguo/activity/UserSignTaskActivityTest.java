/*
 * Checks the daily sign screen against the stub server's user state. openSign reaches the screen
 * from the task list's daily-sign row through AdTaskDetailsActivityTest.openFromTaskList and
 * builds it from the recorded intent. In the first test an accepted sign raises the user's
 * balance, records today and sets the local me_score counter to 1. In the second, today is marked
 * as signed beforehand, so the server refuses and the counter stays at zero.
 */
package com.dalmetra.miguo.activity;

import android.content.Intent;
import android.widget.TextView;

import com.dalmetra.miguo.R;
import com.dalmetra.miguo.Waits;
import com.dalmetra.miguo.application.CashApplication;
import com.dalmetra.miguo.util.CounterStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserSignTaskActivityTest {

    static UserSignTaskActivity openSign() {
        Intent intent = AdTaskDetailsActivityTest.openFromTaskList(
                CashApplication.getInstance().getString(R.string.daily_sign_title));
        // Fails here with a clear class-name mismatch if the row maps to another screen, instead
        // of failing later on a view lookup.
        assertEquals(UserSignTaskActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(UserSignTaskActivity.class, intent).setup().get();
    }

    @Test
    public void aDailySignIsCreditedAndAddsToMeScore() {
        UserSignTaskActivity activity = openSign();
        State.User user = AdTaskDetailsActivityTest.user();
        // Taken before the click so the credit can be checked as a rise, without fixing its size.
        double before = user.current;
        // the list's sign row, as the ads, gives its reward in points (0.1 yuan)
        assertEquals("+10积分",
                ((TextView) activity.findViewById(R.id.sign_task_score_textview)).getText().toString());

        activity.signButton.performClick();
        // me_score reaching 1 marks the end of the sign round trip; the asserts below rely on it
        // having finished.
        Waits.until(() -> CounterStore.getLong(activity, "me_score") == 1);

        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.signButton.isEnabled());
        assertTrue(user.signDays.contains(State.today()));
        assertTrue(user.current > before);
    }

    @Test
    public void aRefusedSignShowsTheServersTextAndCanBeTriedAgain() {
        UserSignTaskActivity activity = openSign();
        // Adding today to the server-side signDays makes the server reject the sign, while the
        // screen itself is unchanged.
        AdTaskDetailsActivityTest.user().signDays.add(State.today());

        activity.signButton.performClick();
        Waits.until(() -> "今日已签到".equals(ShadowToast.getTextOfLatestToast()));

        assertTrue(activity.signButton.isEnabled());
        // Zero shows that a refused sign leaves the local counter untouched.
        assertEquals(0, CounterStore.getLong(activity, "me_score"));
    }
}

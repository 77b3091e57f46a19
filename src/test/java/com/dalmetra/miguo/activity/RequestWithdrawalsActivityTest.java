/*
 * Tests the withdrawal request screen against the server: an accepted request, refusals decided on
 * the device before any request, the bind-phone and 24-hour rules, and a refusal coming from the
 * server. openRequestScreen taps the request button on the withdrawals tab and builds the activity
 * it starts. fill picks an amount position, types an account and a fixed name, clears earlier
 * toasts and taps commit. Refusals on the device show a toast and no confirm dialog; otherwise the
 * dialog's OK sends the request.
 */
package com.dalmetra.miguo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalmetra.miguo.MainActivity;
import com.dalmetra.miguo.R;
import com.dalmetra.miguo.TestCashApplication;
import com.dalmetra.miguo.Waits;
import com.dalmetra.miguo.application.CashApplication;
import com.dalmetra.miguo.fragment.WithdrawalsFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RequestWithdrawalsActivityTest {

    /** Taps 申请提现 on the withdrawals tab and opens the screen it starts. */
    static RequestWithdrawalsActivity openRequestScreen(MainActivity main) {
        main.findViewById(R.id.btn_request_withdrawals).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(RequestWithdrawalsActivity.class, intent).setup().get();
    }

    static void fill(RequestWithdrawalsActivity screen, int amountPosition, String account) {
        ((Spinner) screen.findViewById(R.id.sp_withdrawals_number)).setSelection(amountPosition);
        ((EditText) screen.findViewById(R.id.et_input_alipay_account)).setText(account);
        ((EditText) screen.findViewById(R.id.et_input_alipay_name)).setText("张三");
        // Clearing toasts first means a toast left by an earlier fill cannot satisfy the assertion
        // that follows this tap.
        ShadowToast.reset();
        screen.findViewById(R.id.btn_withdrawals_commit).performClick();
    }

    static State.User serverUser() {
        // Looks up the signed-in user's server record by Tencent.STAND_IN_OPENID.
        return TestCashApplication.server().state.byOpenid(com.tencent.tauth.Tencent.STAND_IN_OPENID);
    }

    @Test
    public void aWithdrawalWithinTheBalanceIsRecordedAndTheTabShowsTheLowerBalance() {
        // Balance 35 with amount position 1, which the assertions show is 20: afterwards 15
        // remains and 20 counts as withdrawn.
        State.User u = WithdrawalsFragmentTest.presetUser(35);
        ActivityController<MainActivity> main = WithdrawalsFragmentTest.signInToWithdrawalsTab();
        RequestWithdrawalsActivity screen = openRequestScreen(main.get());

        fill(screen, 1, "13912345678");
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm dialog's OK sends the request; the screen finishes once the server accepts
        // it.
        confirm.findViewById(R.id.dialog_btn_ok).performClick();
        Waits.until(screen::isFinishing);

        assertEquals(1, u.withdrawals.size());
        assertEquals(20.0, u.withdrawals.get(0).money, 0);
        assertEquals("13912345678", u.withdrawals.get(0).account);
        assertEquals("张三", u.withdrawals.get(0).accountName);
        assertEquals(15.0, u.current, 0);
        assertEquals("提现申请成功", ShadowToast.getTextOfLatestToast());
        // Pausing and resuming MainActivity makes the tab show the new figures, 15.0元 available
        // and 20.0元 withdrawn.
        main.pause().resume();
        assertEquals("15.0元", ((TextView) main.get().findViewById(R.id.tv_available_income)).getText().toString());
        assertEquals("20.0元", ((TextView) main.get().findViewById(R.id.tv_raised_income)).getText().toString());
    }

    @Test
    public void anAmountAboveTheBalanceOrAnAccountOffThePatternIsRefusedWithoutARequest() {
        // With balance 15, position 1 (20) exceeds it, and position 0 with an account starting 129
        // fails the phone-number pattern.
        State.User u = WithdrawalsFragmentTest.presetUser(15);
        RequestWithdrawalsActivity screen =
                openRequestScreen(WithdrawalsFragmentTest.signInToWithdrawalsTab().get());

        fill(screen, 1, "13912345678");
        assertEquals("提现金额超过可用余额", ShadowToast.getTextOfLatestToast());
        fill(screen, 0, "12912345678");
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        // Neither refusal opened the confirm dialog, so no request reached the server.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(u.withdrawals.isEmpty());
        assertEquals(15.0, u.current, 0);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void anUnboundPhoneLeadsToBindPhoneAndANewAccountMustWaitADay() {
        State.User u = WithdrawalsFragmentTest.presetUser(15);
        u.phone = "";
        // An empty phone and a registration one hour (3600 s) ago trip two rules in turn.
        u.registerTime = State.now() - 3600;
        RequestWithdrawalsActivity screen =
                openRequestScreen(WithdrawalsFragmentTest.signInToWithdrawalsTab().get());

        fill(screen, 0, "13912345678");
        // The unbound phone is refused first, and BindPhoneActivity is started.
        assertEquals("提现前请绑定手机", ShadowToast.getTextOfLatestToast());
        assertEquals(BindPhoneActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // as BindPhoneActivity leaves it after a bound phone
        CashApplication.getInstance().getSettings().phone = "13800000000";
        // With a local phone set, the next check refuses because the account is under 24 hours
        // old.
        fill(screen, 0, "13912345678");
        assertEquals("注册未满24小时，暂不能提现", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(u.withdrawals.isEmpty());
    }

    @Test
    public void aRefusalFromTheServerShowsItsTextAndTheScreenStays() {
        State.User u = WithdrawalsFragmentTest.presetUser(15);
        RequestWithdrawalsActivity screen =
                openRequestScreen(WithdrawalsFragmentTest.signInToWithdrawalsTab().get());
        // The server balance drops after the screen has loaded, so the check on the device with 15
        // passes and the server refuses with 余额不足.
        u.current = 5; // spent elsewhere since the app last asked

        fill(screen, 0, "13912345678");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok).performClick();
        Waits.until(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));

        assertTrue(u.withdrawals.isEmpty());
        assertFalse(screen.isFinishing());
        // After the refusal the commit button is enabled again, so the user can retry.
        assertTrue(screen.findViewById(R.id.btn_withdrawals_commit).isEnabled());
    }
}

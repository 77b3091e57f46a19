/*
 * Drives the bind-phone screen end to end, entering it from the Me tab, against the server state
 * held by TestCashApplication. The first test checks that the code the server issued binds the
 * number both in the app settings and on the server. The second checks that an invalid number, a
 * number already bound to another user, or a wrong code leaves the phone empty on both sides.
 * openFromMeTab signs in a new user, follows the intent the Me list's first row starts and builds
 * the activity from it; type fills an EditText by id.
 */
package com.dalmetra.miguo.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.dalmetra.miguo.MainActivity;
import com.dalmetra.miguo.R;
import com.dalmetra.miguo.Screens;
import com.dalmetra.miguo.TestCashApplication;
import com.dalmetra.miguo.Waits;
import com.dalmetra.miguo.application.CashApplication;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BindPhoneActivityTest {

    /** Signs in, opens the Me tab and taps its first row ("绑定手机号"). */
    static BindPhoneActivity openFromMeTab() {
        MainActivity main = Screens.signInAsNewUser();
        Screens.tab(main, R.id.txt_menu_bottom_me);
        Screens.tapRow((ListView) main.findViewById(R.id.me_listview), 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Checking the class here makes a changed Me list fail at the navigation step rather than
        // later at a missing view.
        assertEquals(BindPhoneActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its views exist before
        // anything is typed.
        return Robolectric.buildActivity(BindPhoneActivity.class, intent).setup().get();
    }

    static void type(BindPhoneActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void theCodeTheServerIssuedBindsThePhone() {
        BindPhoneActivity activity = openFromMeTab();
        State state = TestCashApplication.server().state;
        type(activity, R.id.et_input_phone, "13800138000");
        activity.findViewById(R.id.btn_get_code).performClick();
        // An enabled OK button is the sign that the get-code request has come back; reading
        // state.phoneCodes before that could find no entry.
        Waits.until(() -> activity.findViewById(R.id.btn_ok).isEnabled());

        type(activity, R.id.et_input_code, state.phoneCodes.get("13800138000"));
        activity.findViewById(R.id.btn_ok).performClick();
        Waits.until(activity::isFinishing);

        // 200 is the result code the activity leaves on success, read through its shadow.
        assertEquals(200, shadowOf(activity).getResultCode());
        assertEquals("手机绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13800138000", CashApplication.getInstance().getSettings().phone);
        // The server's user record must carry the number too, not only the local settings.
        assertEquals("13800138000", state.byOpenid(Tencent.STAND_IN_OPENID).phone);
    }

    @Test
    public void aWrongCodeOrABadNumberIsRefused() {
        BindPhoneActivity activity = openFromMeTab();
        State state = TestCashApplication.server().state;

        // This number is refused before any request: the toast is checked at once without waiting,
        // and the server issued no code for it.
        type(activity, R.id.et_input_phone, "12800138000");
        activity.findViewById(R.id.btn_get_code).performClick();
        assertEquals("手机号不可用", ShadowToast.getTextOfLatestToast());
        assertFalse(state.phoneCodes.containsKey("12800138000"));

        // The users.size() suffix gives the other user a fresh openid on every call, so the number
        // is bound to someone else.
        state.newUser("other-openid-" + state.users.size()).phone = "13700137000";
        type(activity, R.id.et_input_phone, "13700137000");
        activity.findViewById(R.id.btn_get_code).performClick();
        Waits.until(() -> "该手机号已被绑定".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the get-code button is enabled again, so the user can retry with
        // another number.
        assertTrue(activity.findViewById(R.id.btn_get_code).isEnabled());

        type(activity, R.id.et_input_phone, "13900139000");
        activity.findViewById(R.id.btn_get_code).performClick();
        Waits.until(() -> activity.findViewById(R.id.btn_ok).isEnabled());
        String issued = state.phoneCodes.get("13900139000");
        // Picks a code that cannot match: if the server issued 000000 the test types 111111,
        // otherwise 000000.
        type(activity, R.id.et_input_code, issued.equals("000000") ? "111111" : "000000");
        activity.findViewById(R.id.btn_ok).performClick();
        Waits.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(activity.isFinishing());
        // Empty strings on both sides show nothing was written by the refused attempt.
        assertEquals("", CashApplication.getInstance().getSettings().phone);
        assertEquals("", state.byOpenid(Tencent.STAND_IN_OPENID).phone);
    }
}

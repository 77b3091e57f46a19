/*
 * Covers the Me tab's list rows against the stub server. enterMasterCode switches to the tab, taps
 * row 1, types a code into the dialog and confirms it. The first test takes the master-code
 * request through the required phone binding, then checks the link from the master's side. The
 * second checks that the user's own code and an unknown code are refused. The third walks rows 2
 * to 5: sharing, the cheats page, About and the exit confirmation.
 */
package com.dalmetra.miguo.fragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmetra.miguo.MainActivity;
import com.dalmetra.miguo.R;
import com.dalmetra.miguo.Screens;
import com.dalmetra.miguo.TestCashApplication;
import com.dalmetra.miguo.Waits;
import com.dalmetra.miguo.activity.AboutActivity;
import com.dalmetra.miguo.activity.ApprenticeDetailActivity;
import com.dalmetra.miguo.activity.BindPhoneActivity;
import com.dalmetra.miguo.activity.HelpActivity;
import com.dalmetra.miguo.application.CashApplication;
import com.tencent.tauth.Tencent;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {

    /** Opens the Me tab's "我要拜师" row and confirms the master code typed in its dialog. */
    static void enterMasterCode(MainActivity main, String code) {
        Screens.tab(main, R.id.txt_menu_bottom_me);
        // Row indices in this file are positions in me_listview; row 1 is the master-code entry.
        Screens.tapRow((ListView) main.findViewById(R.id.me_listview), 1);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog_input_master_id)).setText(code);
        dialog.findViewById(R.id.btn_dialog_apprentice).performClick();
        // Settling runs the confirm handler, so the caller can read the toast or the started
        // intent it produced.
        Screens.settle();
    }

    @Test
    public void aMasterCodeLinksTheUsersAndTheMastersListShowsTheApprentice() {
        State state = TestCashApplication.server().state;
        // Created before sign-in, so the master's invite code exists on the server when it is
        // typed.
        State.User master = state.newUser("master-openid");
        MainActivity main = Screens.signInAsNewUser();
        State.User me = state.byOpenid(Tencent.STAND_IN_OPENID);

        // the phone is bound first, then the request resumes
        enterMasterCode(main, master.inviteCode);
        assertEquals("请先绑定手机号", ShadowToast.getTextOfLatestToast());
        // This intent is kept and passed back to receiveResult below, so the bind result goes to
        // the request that started it.
        Intent bind = shadowOf(main).getNextStartedActivity();
        BindPhoneActivity phone = Robolectric.buildActivity(BindPhoneActivity.class, bind).setup().get();
        ((EditText) phone.findViewById(R.id.et_input_phone)).setText("13500135000");
        phone.findViewById(R.id.btn_get_code).performClick();
        // Waiting on btn_ok lets the code request finish before the code is read from the server's
        // phoneCodes map for that number.
        Waits.until(() -> phone.findViewById(R.id.btn_ok).isEnabled());
        ((EditText) phone.findViewById(R.id.et_input_code)).setText(state.phoneCodes.get("13500135000"));
        phone.findViewById(R.id.btn_ok).performClick();
        Waits.until(phone::isFinishing);
        // The bind screen's result is delivered by hand with code 200; the 拜师成功 toast is then
        // awaited as the sign that the request resumed.
        shadowOf(main).receiveResult(bind, 200, null);
        Waits.until(() -> "拜师成功".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(master.id, me.masterId);
        // Success is checked both on the server and in the app's local data helper, which keeps
        // the master's invite code.
        assertEquals(master.inviteCode, CashApplication.getInstance().getDataHelper().masterCode);

        // the master signs in on this device and opens his apprentice list
        me.openid = "apprentice-openid";
        // Swapping the two openids makes Screens.signIn resolve to the master's record without
        // creating a new user.
        master.openid = Tencent.STAND_IN_OPENID;
        MainActivity masters = Screens.signIn();
        Screens.tab(masters, R.id.txt_menu_bottom_apprentice);
        masters.findViewById(R.id.rl_apprentice_detailed).performClick();
        Intent detail = shadowOf(masters).getNextStartedActivity();
        ApprenticeDetailActivity list = Robolectric.buildActivity(ApprenticeDetailActivity.class, detail)
                .setup().get();
        ListView rows = (ListView) list.findViewById(R.id.income_detail_listview);
        Waits.until(() -> !Screens.rowTexts(rows, R.id.apprentice_name_textview).isEmpty());
        assertEquals(Arrays.asList(me.name), Screens.rowTexts(rows, R.id.apprentice_name_textview));
        // The state reads 已拜师 because this apprentice has earned nothing, unlike the 已做任务 row in
        // ApprenticeFragmentTest.
        assertEquals(Arrays.asList("已拜师"), Screens.rowTexts(rows, R.id.apprentice_state_textview));
    }

    @Test
    public void theOwnCodeIsRefusedWithoutARequestAndAnUnknownOneWithTheServersText() {
        // Signed in with a phone number, so the unknown code below reaches the server instead of
        // the bind screen.
        MainActivity main = Screens.signInAsNewUser("13600136000");
        State.User me = TestCashApplication.server().state.byOpenid(Tencent.STAND_IN_OPENID);

        enterMasterCode(main, me.inviteCode);
        // The own code is refused on the device, so the toast is asserted at once without waiting.
        assertEquals("不能填写自己的邀请码", ShadowToast.getTextOfLatestToast());

        enterMasterCode(main, "999999999");
        Waits.until(() -> "收徒码不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(me.masterId);
        // No started activity shows that neither refusal sent the user to bind a phone.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void theOtherRowsShareTheAppOpenTheCheatsPageAndAboutAndAskBeforeExit() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Installed in the shadow package manager so the share intent below can target this
        // package.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        MainActivity main = Screens.signInAsNewUser();
        Screens.tab(main, R.id.txt_menu_bottom_me);
        ListView rows = (ListView) main.findViewById(R.id.me_listview);
        String url = "http://www.example/invite?code="
                + TestCashApplication.server().state.byOpenid(Tencent.STAND_IN_OPENID).inviteCode;

        // Row 2 opens the share dialog; its moment choice must send text ending with the invite
        // link on its own line.
        Screens.tapRow(rows, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_to_wechat_moment).performClick();
        Screens.settle();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals("com.tencent.mm", share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + url));

        Screens.tapRow(rows, 3);
        Intent cheats = shadowOf(main).getNextStartedActivity();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, cheats).setup().get();
        assertEquals("http://api.rewards.example/web/cheats",
                shadowOf((WebView) help.findViewById(R.id.chrome_webView)).getLastLoadedUrl());

        Screens.tapRow(rows, 4);
        Intent about = shadowOf(main).getNextStartedActivity();
        AboutActivity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("100000000",
                ((TextView) aboutScreen.findViewById(R.id.textview_qq_name)).getText().toString());
        TextView wechatName = (TextView) aboutScreen.findViewById(R.id.textview_wechat_name);
        ((Spanned) wechatName.getText()).getSpans(0, wechatName.length(), ClickableSpan.class)[0].onClick(wechatName);
        ClipboardManager clipboard = (ClipboardManager) aboutScreen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("米果赚钱", clipboard.getText().toString());

        Screens.tapRow(rows, 5);
        // Row 5 only opens a confirmation; the activity finishes once the dialog's exit button is
        // pressed and settled.
        assertFalse(main.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        Screens.settle();
        assertTrue(main.isFinishing());
    }
}

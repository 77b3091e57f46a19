/*
 * Tests the apprentice tab, and the screens it opens, against the stub server state.
 * masterOfAnApprentice signs in a new user, adds a second user linked under them who earns 1 yuan,
 * then signs in again so the tab loads with that data. text reads a TextView's string. open taps a
 * row, asserts which activity MainActivity asked to start and builds it from that intent. The
 * tests cover the income totals and invite-code copy, both detail lists, the help pages and
 * sharing the invite link.
 */
package com.dalmetra.miguo.fragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmetra.miguo.MainActivity;
import com.dalmetra.miguo.R;
import com.dalmetra.miguo.Screens;
import com.dalmetra.miguo.TestCashApplication;
import com.dalmetra.miguo.Waits;
import com.dalmetra.miguo.activity.ApprenticeDetailActivity;
import com.dalmetra.miguo.activity.CommissionDetailActivity;
import com.dalmetra.miguo.activity.HelpActivity;
import com.tencent.tauth.Tencent;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApprenticeFragmentTest {

    /** Signs in as a new user who has an apprentice that earned 1 yuan, and opens the tab. */
    static MainActivity masterOfAnApprentice() {
        // This first sign-in creates the master's server record. The final sign-in builds a fresh
        // MainActivity that loads with the link and the credit already present.
        Screens.signInAsNewUser();
        State state = TestCashApplication.server().state;
        // Deriving the openid from the current user count keeps it distinct from users already in
        // the same state.
        State.User apprentice = state.newUser("apprentice-of-" + state.users.size());
        apprentice.name = "小徒弟";
        state.link(apprentice, state.byOpenid(Tencent.STAND_IN_OPENID));
        // A credit of 1.0 to the apprentice yields the master's figures asserted later: 0.50
        // apprentice income plus 0.10 commission, 0.60 in all.
        state.credit(apprentice, 1.0, "试玩应用", "", "");
        MainActivity main = Screens.signIn();
        Screens.tab(main, R.id.txt_menu_bottom_apprentice);
        return main;
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    static <T extends android.app.Activity> T open(MainActivity main, int rowId, Class<T> screen) {
        main.findViewById(rowId).performClick();
        // getNextStartedActivity removes the intent it returns, so each call to open consumes
        // exactly one recorded start.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void incomesAndTheInviteCodeAreShownAndTheCodeIsCopied() {
        MainActivity main = masterOfAnApprentice();
        String code = TestCashApplication.server().state.byOpenid(Tencent.STAND_IN_OPENID).inviteCode;

        // The tab formats yuan with two decimals and a 元 suffix, unlike the detail lists, which
        // show values such as +0.6元.
        assertEquals("0.50元", text(main, R.id.tv_apprentice_income));
        assertEquals("0.10元", text(main, R.id.tv_commission_reward));
        assertEquals("0.60元", text(main, R.id.tv_apprentice_all_reward));
        assertEquals(code, text(main, R.id.my_apprentice_id));

        // One tap must both put the code on the clipboard and show the copied toast.
        main.findViewById(R.id.rl_apprentice_id).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getText().toString());
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theApprenticeAndCommissionListsShowWhatTheServerHolds() {
        MainActivity main = masterOfAnApprentice();

        ApprenticeDetailActivity apprentices = open(main, R.id.rl_apprentice_detailed,
                ApprenticeDetailActivity.class);
        ListView rows = (ListView) apprentices.findViewById(R.id.income_detail_listview);
        Waits.until(() -> !Screens.rowTexts(rows, R.id.apprentice_price_textview).isEmpty());
        // A single apprentice row, priced at the same 0.6 the tab shows as the total, here without
        // the trailing zero.
        assertEquals(Arrays.asList("+0.6元"), Screens.rowTexts(rows, R.id.apprentice_price_textview));
        assertEquals(Arrays.asList("已做任务"), Screens.rowTexts(rows, R.id.apprentice_state_textview));

        CommissionDetailActivity commissions = open(main, R.id.rl_commission_detailed,
                CommissionDetailActivity.class);
        ListView incomes = (ListView) commissions.findViewById(R.id.income_detail_listview);
        Waits.until(() -> !Screens.rowTexts(incomes, R.id.commission_name_textview).isEmpty());
        // The two lists pair by position: 0.1 for the commission on the apprentice's task credit
        // and 0.5 for the apprentice reward.
        assertEquals(Arrays.asList("小徒弟 试玩应用", "收徒奖励 小徒弟"),
                Screens.rowTexts(incomes, R.id.commission_name_textview));
        assertEquals(Arrays.asList("+0.1元", "+0.5元"),
                Screens.rowTexts(incomes, R.id.commission_price_textview));
    }

    @Test
    public void theHelpRowsOpenTheirPages() {
        MainActivity main = masterOfAnApprentice();

        HelpActivity how = open(main, R.id.rl_apprentice_reward_rule, HelpActivity.class);
        // The rule rows open HelpActivity, which loads its page in a WebView; the URL is read from
        // what the WebView shadow last loaded.
        assertEquals("http://api.rewards.example/web/apprenhow",
                shadowOf((WebView) how.findViewById(R.id.chrome_webView)).getLastLoadedUrl());
        HelpActivity reward = open(main, R.id.rl_apprentice_profit_rule, HelpActivity.class);
        assertEquals("http://api.rewards.example/web/apprenreward",
                shadowOf((WebView) reward.findViewById(R.id.chrome_webView)).getLastLoadedUrl());

        ApprenticeDetailActivity detail = open(main, R.id.rl_apprentice_detailed,
                ApprenticeDetailActivity.class);
        // The banner doesn't load a page inline. It starts another activity and passes the page in
        // the url extra, on a different host from the rule pages.
        detail.findViewById(R.id.banner_points).performClick();
        Intent help = shadowOf(detail).getNextStartedActivity();
        assertEquals("http://api.taskapp.example/web/appreninfo", help.getStringExtra("url"));
    }

    @Test
    public void goApprenticeSharesTheInviteLinkThroughTheShareDialog() {
        MainActivity main = masterOfAnApprentice();
        // Built from the signed-in user's invite code, so the assert below ties the shared text to
        // that user.
        String url = "http://www.example/invite?code="
                + TestCashApplication.server().state.byOpenid(Tencent.STAND_IN_OPENID).inviteCode;

        main.findViewById(R.id.btn_go_apprentice).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_to_qq_friend).performClick();
        Screens.settle();
        // The share_to_qq_friend choice is expected to start an ACTION_SEND intent aimed at the
        // com.tencent.mobileqq package.
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.tencent.mobileqq", share.getPackage());
        // Only the ending is checked: the link must be on its own line after the text that
        // precedes it.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + url));

        // The dialog is opened again for the copy-link choice, which must put text ending in the
        // same link on the clipboard.
        main.findViewById(R.id.btn_go_apprentice).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_copy_link).performClick();
        Screens.settle();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getText().toString().endsWith("\n" + url));
    }
}

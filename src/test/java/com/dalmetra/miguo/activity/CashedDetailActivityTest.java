/*
 * Checks that the withdrawal-history screen lists the server's withdrawals newest first and
 * fetches a further page when the list is scrolled to its end. rows renders each adapter position
 * with getView and joins the texts of the requested TextViews with " | ", dropping rows that
 * contain none of them so section headers fall out; IncomeDetailActivityTest reuses it. The test
 * seeds twelve withdrawals on a user preset through WithdrawalsFragmentTest, opens the screen from
 * the intent the withdrawals tab starts, reads the first page and then waits for the rest and the
 * end footer.
 */
package com.dalmetra.miguo.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmetra.miguo.MainActivity;
import com.dalmetra.miguo.R;
import com.dalmetra.miguo.Waits;
import com.dalmetra.miguo.fragment.WithdrawalsFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CashedDetailActivityTest {

    /** The texts of the given views of every list row (section headers have none of them). */
    static List<String> rows(ListView list, int... ids) {
        List<String> out = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh view for each position, so no two
            // positions share a recycled row.
            View row = adapter.getView(i, null, list);
            StringBuilder s = new StringBuilder();
            for (int id : ids) {
                TextView t = row.findViewById(id);
                if (t != null) {
                    // The separator goes only between texts actually found: title and price
                    // present with the state view missing gives "title | price".
                    s.append(s.length() == 0 ? "" : " | ").append(t.getText());
                }
            }
            // A row with none of the ids yields an empty builder and is skipped.
            if (s.length() > 0) {
                out.add(s.toString());
            }
        }
        return out;
    }

    @Test
    public void theHistoryShowsTheServersWithdrawalsNewestFirstPageByPage() {
        State.User u = WithdrawalsFragmentTest.presetUser(200);
        long day = 86400;
        for (int i = 0; i < 12; i++) {
            State.Withdrawal w = new State.Withdrawal();
            // Withdrawal i is 12 - i days old, so i = 11 (money 21, status 1) is newest and i = 0
            // (money 10) oldest; i = 10 (money 20) carries a note.
            w.time = State.now() - (12 - i) * day;
            w.money = 10 + i;
            w.type = 2;
            w.account = "13912345678";
            w.status = i == 11 ? 1 : 2;
            w.note = i == 10 ? "账号有误，已退回" : "";
            u.withdrawals.add(w);
        }
        MainActivity main = WithdrawalsFragmentTest.signInToWithdrawalsTab().get();
        main.findViewById(R.id.rl_withdrawals_detailed).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        CashedDetailActivity screen =
                Robolectric.buildActivity(CashedDetailActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.income_detail_listview);
        int[] ids = {R.id.cashed_title_textview, R.id.cashed_price_textview, R.id.cashed_state_textview};

        // Waits for at least ten rows before reading the top three, since the list fills
        // asynchronously.
        Waits.until(() -> rows(list, ids).size() >= 10);
        List<String> first = rows(list, ids);
        // The newest row shows 21.0元 with status 1 as 提现中; the next shows its note in place of a
        // status, the third 19.0元 as 提现成功.
        assertEquals("支付宝提现 139****5678 | 21.0元 | 提现中", first.get(0));
        assertEquals("支付宝提现 139****5678 | 20.0元 | 账号有误，已退回", first.get(1));
        assertEquals("支付宝提现 139****5678 | 19.0元 | 提现成功", first.get(2));

        // scrolled to the end (if the list has not done so on its own), the next page follows
        list.setSelection(list.getCount() - 1);
        // Twelve rows mean the second page arrived; index 11 is the oldest withdrawal, money 10.
        Waits.until(() -> rows(list, ids).size() == 12);
        assertEquals("支付宝提现 139****5678 | 10.0元 | 提现成功", rows(list, ids).get(11));
        // The footer switches to the end string once no further page remains.
        Waits.until(() -> screen.getString(R.string.end).contentEquals(
                ((TextView) screen.findViewById(R.id.footer_textview)).getText()));
    }
}

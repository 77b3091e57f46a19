package com.dalmetra.miguo;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmetra.miguo.activity.LoginActivityTest;
import com.dalmetra.miguo.model.AdTaskItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): signs in from LoginActivity against the stub server, opens MainActivity,
 * waits for the task list and prints what the screen shows. Not a *Test, so the test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        LoginActivityTest.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.task_list_layout);
        // Loaded when the apprentice row is on top and the rows (own ads, then offers) stop changing.
        long[] last = {-1, 0};
        Waits.until(() -> {
            int rows = list.getAdapter() == null ? 0 : list.getAdapter().getCount();
            if (rows != last[0]) {
                last[0] = rows;
                last[1] = System.currentTimeMillis();
                return false;
            }
            return rows > 0 && System.currentTimeMillis() - last[1] > 1500
                    && ((AdTaskItem) list.getAdapter().getItem(0)).ad_name.equals(main.getString(R.string.task_name_shoutu));
        });

        // The me tab shows the user's name and id once its page is created.
        main.findViewById(R.id.txt_menu_bottom_me).performClick();
        Waits.until(() -> main.findViewById(R.id.fragment_me_name) != null);
        System.out.println("== MainActivity ==");
        System.out.println("user: " + text(main, R.id.fragment_me_name) + "  " + text(main, R.id.fragment_me_id));
        System.out.println("tabs: " + text(main, R.id.txt_menu_bottom_task) + " | "
                + text(main, R.id.txt_menu_bottom_apprentice) + " | "
                + text(main, R.id.txt_menu_bottom_withdrawals) + " | " + text(main, R.id.txt_menu_bottom_me));
        main.findViewById(R.id.txt_menu_bottom_task).performClick();
        System.out.println("task tab: " + text(main, R.id.txt_task_list) + " | " + text(main, R.id.txt_task_record));
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            System.out.println("  " + (i + 1) + ". " + text(row, R.id.task_list_title_textview) + "  "
                    + text(row, R.id.tv_advert_score_textview));
        }
    }

    private static String text(Object parent, int id) {
        View view = parent instanceof View ? ((View) parent).findViewById(id)
                : ((MainActivity) parent).findViewById(id);
        return view instanceof TextView ? ((TextView) view).getText().toString() : "";
    }
}

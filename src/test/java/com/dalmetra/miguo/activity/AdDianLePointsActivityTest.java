/*
 * Covers the screen behind the task list's 深度任务 entry. It loads three tasks from the stub server
 * and credits a tapped install task to the user's DianLe account exactly once. When the list
 * request fails it falls back to a no-network layout, from which a reload lists the tasks again.
 * openFromFixedEntry reaches the screen the way a user does, by signing in and tapping that row.
 */
package com.dalmetra.miguo.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dalmetra.miguo.MainActivity;
import com.dalmetra.miguo.R;
import com.dalmetra.miguo.TestCashApplication;
import com.dalmetra.miguo.Waits;
import com.dalmetra.miguo.model.TaskItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdDianLePointsActivityTest {

    @Test
    public void theTasksOfFixedEntryTwoAreListedAndOneIsCreditedOnce() {
        AdDianLePointsActivity points = Robolectric.buildActivity(AdDianLePointsActivity.class,
                openFromFixedEntry()).setup().get();
        ListView tasks = points.findViewById(R.id.addltask_list_layout);
        Waits.until(() -> tasks.getAdapter().getCount() == 3);
        // Row 2 is the install task worth 15 points, with task type 2; the service records its
        // credit under the key ADINSTALLTASKLIST:i-1.
        TaskItem install = (TaskItem) tasks.getAdapter().getItem(2);
        assertEquals("Example Reader", install.getName());
        assertEquals("15", install.getNumber());
        assertEquals(2, install.getTaskType());
        State.AdAccount account = AdDianLeTaskDetailActivityTest.account(TestCashApplication.server().state.dianle);
        long before = account.points;

        // No row view is passed; the tap carries position 2 and id 2. The first tap credits 15
        // points. The same tap again is refused by the service, shown as the 网络错误 toast, and the
        // points stay at before + 15.
        tasks.performItemClick(null, 2, 2);
        Waits.until(() -> account.credited.contains("ADINSTALLTASKLIST:i-1"));
        assertEquals(before + 15, account.points);

        tasks.performItemClick(null, 2, 2);
        Waits.until(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before + 15, account.points);
    }

    @Test
    public void aFailedTaskListShowsTheNoNetworkLayoutAndReloadListsTheTasks() throws Exception {
        Intent intent = openFromFixedEntry();
        // The proxy port is saved so the finally block can point requests back at the stub server
        // for the reload.
        String port = System.getProperty("http.proxyPort");
        AdDianLePointsActivity points;
        // Port 0 makes the system choose a free port. Closing the socket at once keeps the number
        // while nothing listens on it, so connections there are refused; the try-with-resources
        // close afterwards has no further effect.
        try (ServerSocket closed = new ServerSocket(0)) {
            // the network is down: requests reach a port that refuses them
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
            closed.close();
            points = Robolectric.buildActivity(AdDianLePointsActivity.class, intent).setup().get();
            View noNetwork = points.findViewById(R.id.addltask_result_rl_no_wifi);
            Waits.until(() -> noNetwork.getVisibility() == View.VISIBLE);
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        ListView tasks = points.findViewById(R.id.addltask_list_layout);
        assertEquals(View.GONE, tasks.getVisibility());

        // The reload runs after the proxy port is restored, so it reaches the stub server and
        // shows the three tasks in place of the no-network layout.
        points.findViewById(R.id.addltask_btn_reload).performClick();
        Waits.until(() -> tasks.getAdapter().getCount() == 3);
        assertEquals(View.VISIBLE, tasks.getVisibility());
        assertEquals(View.GONE, points.findViewById(R.id.addltask_result_rl_no_wifi).getVisibility());
    }

    /** Signs in, waits for the task list and taps its third fixed entry, as the user would. */
    static Intent openFromFixedEntry() {
        MainActivity main = AdDianLeTaskDetailActivityTest.startMain().get();
        ListView list = main.findViewById(R.id.task_list_layout);
        Waits.until(() -> AdDianLeTaskDetailActivityTest.row(list, "深度任务") != null);
        list.performItemClick(null, AdDianLeTaskDetailActivityTest.position(list, "深度任务"), 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AdDianLePointsActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }
}

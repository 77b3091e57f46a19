/*
 * Robolectric tests of MainActivity against the stub server. They check that tabs drive the pager
 * and selection state, that a points change seen on resume reloads the records, and that a
 * recreated screen keeps its task fragment. They also check that the back key's dialog cancels or
 * finishes, and that a missing sign-in toasts and closes. Signed-in tests call
 * LoginActivityTest.signIn first, and loads are asynchronous, so checks poll with Waits.until.
 */
package com.dalmetra.miguo;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmetra.miguo.activity.LoginActivityTest;
import com.dalmetra.miguo.application.CashApplication;
import com.dalmetra.miguo.fragment.TaskFragment;
import com.dalmetra.miguo.util.CounterStore;
import com.tencent.tauth.Tencent;

import java.lang.reflect.Field;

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
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void theFourTabsSwitchThePager() {
        LoginActivityTest.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.viewPager_content);
        int[] tabs = {R.id.txt_menu_bottom_task, R.id.txt_menu_bottom_apprentice,
                R.id.txt_menu_bottom_withdrawals, R.id.txt_menu_bottom_me};
        // Walks from the last tab down to the first. After each click only that tab may be
        // selected, and the pager must sit on its index.
        for (int i = tabs.length - 1; i >= 0; i--) {
            main.findViewById(tabs[i]).performClick();
            assertEquals(i, pager.getCurrentItem());
            for (int j = 0; j < tabs.length; j++) {
                assertEquals(i == j, main.findViewById(tabs[j]).isSelected());
            }
        }
    }

    @Test
    public void aPointsChangeOnResumeReloadsTheRecords() {
        LoginActivityTest.signIn();
        State state = TestCashApplication.server().state;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Not the progress overlay: any list's result hides it, and the record list starts a load-more by
        // itself on layout. A load in flight now would skip the resume's reload and miss the credit.
        Waits.until(() -> !recordLoading(main.taskFragment));

        // Credits the signed-in stub user, found by its openid, on the server with a record whose
        // title the wait below looks for.
        state.credit(state.byOpenid(Tencent.STAND_IN_OPENID), 1.5, "新的收入", "", "");
        // Raises the stored me_score by one; the test expects the resume to detect this points
        // change.
        CounterStore.putLong(main, "me_score", CounterStore.getLong(main, "me_score") + 1);
        // Pausing and then resuming is what runs the resume-time check.
        controller.pause().resume();
        ListView records = main.findViewById(R.id.task_record_layout);
        Waits.until(() -> {
            // Renders each record row through getView and stops once one shows the credited title.
            for (int i = 0; i < records.getAdapter().getCount(); i++) {
                TextView title = records.getAdapter().getView(i, null, records)
                        .findViewById(R.id.task_record_title_textview);
                if (title != null && title.getText().toString().equals("新的收入")) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void aRecreatedMainScreenRefreshesTheTaskTabItShows() {
        LoginActivityTest.signIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Recreating before any checks means they run on the new instance and its restored
        // fragments.
        controller.recreate();
        MainActivity main = controller.get();
        ViewPager pager = main.findViewById(R.id.viewPager_content);
        // Pager children appear only once its fragments have been created.
        Waits.until(() -> pager.getChildCount() > 0);

        assertTrue(main.taskFragment.isAdded());
        // The test passes if refreshing the task tab on the recreated instance completes without
        // an exception.
        main.refreshAdList();
    }

    /**
     * Reads TaskFragment's private recordLoading flag by reflection; if the field is missing, the
     * test fails with AssertionError.
     */
    private static boolean recordLoading(TaskFragment fragment) {
        try {
            Field field = TaskFragment.class.getDeclaredField("recordLoading");
            field.setAccessible(true);
            return field.getBoolean(fragment);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theBackKeyOpensTheExitDialogWhoseExitFinishes() {
        LoginActivityTest.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel must close the dialog and leave the activity running.
        dialog.findViewById(R.id.btn_cancel).performClick();
        Waits.until(() -> !dialog.isShowing());
        assertFalse(main.isFinishing());

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A second back press opens a new dialog, so it is fetched again as the latest one.
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.btn_exit).performClick();
        Waits.until(main::isFinishing);
    }

    @Test
    public void withoutASignInItShowsPleaseReloginAndFinishes() {
        // This test never signs in, so the settings must report logged out before the screen
        // starts.
        assertFalse(CashApplication.getInstance().getSettings().loggedIn);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(main.getString(R.string.please_relogin), ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }
}

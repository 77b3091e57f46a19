/*
 * Drives the share-template screen under Robolectric. openFromApprenticeTab signs in, switches to
 * the apprentice tab and taps the quick-apprentice row. Robolectric only records the activity
 * MainActivity asks to start, so the helper builds SharedModelActivity from that recorded intent.
 * The test waits for two templates, taps the first and saves it to the album from the dialog that
 * opens.
 */
package com.dalmetra.miguo.activity;

import android.content.Intent;
import android.widget.GridView;

import com.dalmetra.miguo.MainActivity;
import com.dalmetra.miguo.R;
import com.dalmetra.miguo.Screens;
import com.dalmetra.miguo.Waits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SharedModelActivityTest {

    /** Signs in and taps the apprentice tab's "快速收徒" row. */
    static SharedModelActivity openFromApprenticeTab() {
        MainActivity main = Screens.signInAsNewUser();
        Screens.tab(main, R.id.txt_menu_bottom_apprentice);
        main.findViewById(R.id.rl_quick_apprentice).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // setup() takes the activity through create, start and resume, so the grid's loading is
        // under way before the caller polls it.
        return Robolectric.buildActivity(SharedModelActivity.class, intent).setup().get();
    }

    @Test
    public void theTemplatesLoadAndOneIsSavedToTheAlbum() {
        SharedModelActivity activity = openFromApprenticeTab();
        GridView grid = (GridView) activity.findViewById(R.id.gridview_share_model);
        // Polled rather than asserted at once, because the adapter fills only after the screen is
        // set up; two is the number of templates the stub server holds.
        Waits.until(() -> grid.getAdapter().getCount() == 2);

        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // Settling runs the queued click handling so the dialog exists before getLatestDialog
        // looks it up.
        Screens.settle();
        android.view.View v = ShadowDialog.getLatestDialog().findViewById(R.id.ll_share_album);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_save_album).performClick();
        Screens.settle();
        assertEquals("保存成功,快去分享", ShadowToast.getTextOfLatestToast());
    }
}

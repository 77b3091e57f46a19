/*
 * Runs audit task "1003" on HtmlTaskDetailsActivity from request through image upload and commit
 * to the server's verdict. pickImage and pickMissingImage tap an image slot and answer the picker
 * that was started for a result: the first with a real 4×4 PNG file, the second with a content Uri
 * whose query returns an empty RoboCursor. After the commit the server reviews the task negatively
 * and the test signs in again, then waits for the local TaskDatabase entry to reach state 9.
 * Status values 7, 8 and 9 are compared as the server and database hold them.
 */
package com.dalmetra.miguo.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dalmetra.miguo.R;
import com.dalmetra.miguo.TestCashApplication;
import com.dalmetra.miguo.Waits;
import com.dalmetra.miguo.database.TaskDatabase;
import com.dalmetra.miguo.util.CounterStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HtmlTaskDetailsActivityTest {

    /** Taps an image slot and answers the picker with a small PNG file. */
    static void pickImage(Activity activity, int slot) throws Exception {
        File file = File.createTempFile("shot", ".png");
        // A real PNG written to disk, so decoding the picked file can succeed.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", file);
        activity.findViewById(slot).performClick();
        // The intent started for a result is taken first, and receiveResult sends the answer back
        // against that same request.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Taps an image slot and answers the picker with a content address whose query finds no row. */
    static void pickMissingImage(Activity activity, int slot) {
        Uri uri = Uri.parse("content://media/external/images/media/404");
        // The empty cursor is registered for exactly this Uri, so the resolver query for it finds
        // no row.
        shadowOf(activity.getContentResolver()).setCursor(uri, new RoboCursor());
        activity.findViewById(slot).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void anAuditNeedsTwoImagesWaitsUnderAuditAndTakesTheServersVerdict() throws Exception {
        Intent intent = AdTaskDetailsActivityTest.openFromTaskList("1003");
        assertEquals(HtmlTaskDetailsActivity.class.getName(), intent.getComponent().getClassName());
        HtmlTaskDetailsActivity activity = Robolectric.buildActivity(HtmlTaskDetailsActivity.class, intent).setup().get();
        State.User user = AdTaskDetailsActivityTest.user();

        activity.findViewById(R.id.btn_request_task).performClick();
        // The button layout becoming visible marks the request as accepted; the server then has
        // status 7 for the task.
        Waits.until(() -> activity.findViewById(R.id.task_button_layout).getVisibility() == android.view.View.VISIBLE);
        assertEquals(7, user.tasks.get("1003").status);

        activity.findViewById(R.id.btn_upload_image).performClick();
        // The failed pick leaves slot one empty, and the following real pick fills it.
        pickMissingImage(activity, R.id.upload_task_img_one); // nothing taken, the slot stays open
        pickImage(activity, R.id.upload_task_img_one);
        // With one image only, the commit button starts HelpActivity instead of uploading, and the
        // server's audit stays 0.
        activity.findViewById(R.id.btn_commit_task).performClick();
        // one image: no commit, the button still leads to the task's page
        assertEquals(HelpActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, user.tasks.get("1003").audit);

        pickImage(activity, R.id.upload_task_img_two);
        activity.findViewById(R.id.btn_commit_task).performClick();
        Waits.until(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        // With two images the commit succeeds: status 8 locally and on the server, two files
        // stored, and the me_score counter at 1.
        assertEquals(8, TaskDatabase.getAdTask(activity, "com.example.web").state);
        assertEquals(8, user.tasks.get("1003").status);
        assertEquals(2, user.tasks.get("1003").files);
        assertEquals(1, CounterStore.getLong(activity, "me_score"));

        // The server rejects the task; the test signs in again, then waits for the local state to
        // become 9.
        TestCashApplication.server().state.review(user, "1003", false);
        LoginActivityTest.signIn();
        Waits.until(() -> TaskDatabase.getAdTask(activity, "com.example.web").state == 9);
    }
}

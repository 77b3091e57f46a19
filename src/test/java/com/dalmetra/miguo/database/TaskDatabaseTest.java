/*
 * Walks one ad task through the TaskDatabase calls the screens use: save, state update by package,
 * finish, commit for audit, audit result by id, then delete. The walk runs twice, with external
 * storage mounted and then removed. Each pass uses its own id and package, so rows left by the
 * first pass can't satisfy the second pass's asserts. getAuditingAdIds reports the id in state 8
 * but not in 6 or 9. getAdPackagesInStates keeps the package through 6 and 9 until it is deleted.
 */
package com.dalmetra.miguo.database;

import android.content.Context;
import android.os.Environment;

import com.dalmetra.miguo.model.TaskInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class TaskDatabaseTest {

    /**
     * A task's life as the screens write it: saved started (7) twice without a second row, running
     * (5), finished by the runner, committed for audit (8), then the audit answer by task id (9 or 6).
     */
    @Test
    public void aTaskMovesThroughItsStatesInTheStoreTheScreensRead() {
        for (String storage : new String[] {Environment.MEDIA_MOUNTED, Environment.MEDIA_REMOVED}) {
            // Set before the context is used, so every TaskDatabase call in this pass sees that
            // storage state.
            ShadowEnvironment.setExternalStorageState(storage);
            Context context = RuntimeEnvironment.getApplication();
            String pkg = "com.example.game." + storage;

            TaskInfo task = new TaskInfo();
            task.id = "t-" + storage;
            task.name = "游戏";
            task.packageName = pkg;
            task.taskTime = 60000;
            task.state = 7;
            task.adType = 2;
            task.startTime = 1500000000000L;
            TaskDatabase.saveAdTask(context, task);
            task.tips = "试玩一分钟";
            // Saving the same package again after changing tips updates the row in place. The next
            // read returns the new tips, and the single-element package list below shows no second
            // row was added.
            TaskDatabase.saveAdTask(context, task);
            TaskDatabase.updateStateByPackage(context, pkg, 5);
            assertEquals(5, TaskDatabase.getAdTask(context, pkg).state);
            assertEquals("试玩一分钟", TaskDatabase.getAdTask(context, pkg).tips);

            TaskInfo done = new TaskInfo();
            done.packageName = pkg;
            done.finishTime = 60000;
            done.state = 6;
            done.adType = 2;
            // The finish record carries only package, finishTime, state and adType. The startTime
            // assert below shows the update keeps the fields it wasn't given.
            TaskDatabase.updateAdTaskFinish(context, done);
            TaskInfo read = TaskDatabase.getAdTask(context, pkg);
            assertEquals(60000, read.finishTime);
            assertEquals(1500000000000L, read.startTime);
            // State 6 after the finish doesn't count as auditing, yet the package is already
            // listed by getAdPackagesInStates.
            assertEquals(Collections.emptyList(), TaskDatabase.getAuditingAdIds(context));
            assertEquals(Arrays.asList(pkg), TaskDatabase.getAdPackagesInStates(context));

            TaskDatabase.updateStateByPackage(context, pkg, 8);
            assertEquals(Arrays.asList(task.id), TaskDatabase.getAuditingAdIds(context));
            // The audit answer is written by task id rather than by package. State 9 leaves the
            // auditing list but stays in getAdPackagesInStates.
            TaskDatabase.updateStateById(context, task.id, 9);
            assertEquals(Collections.emptyList(), TaskDatabase.getAuditingAdIds(context));
            assertEquals(Arrays.asList(pkg), TaskDatabase.getAdPackagesInStates(context));

            TaskDatabase.deleteAdTask(context, pkg);
            // After deletion the lookup yields null rather than an empty TaskInfo.
            assertNull(TaskDatabase.getAdTask(context, pkg));
            assertEquals(Collections.emptyList(), TaskDatabase.getAdPackagesInStates(context));
        }
    }
}

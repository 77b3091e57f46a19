/*
 * Starts a timed app task. It opens the target app and marks the task as in progress (state 5),
 * both through TaskManager and in TaskDatabase. For ad types other than 3 it then hands timing to
 * a TaskRunner on a new thread. getTopProcessState is the check that runner polls to tell whether
 * the target app, this app or something else is in front. The context and handler fields are
 * shared with TaskRunner and TaskMessageHandler for toasts.
 */
package com.dalmetra.miguo.task;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.dalmetra.miguo.api.TaskManager;
import com.dalmetra.miguo.database.TaskDatabase;
import com.dalmetra.miguo.model.TaskInfo;
import com.dalmetra.miguo.util.AppInstallChecker;
import com.dalmetra.miguo.util.DebugLog;

import java.util.List;

public class TaskStarter {
	Context context;
	/**
	 * Handler's no-argument constructor binds to the constructing thread's Looper and throws on a
	 * thread that has none, so toasts run on the thread that created this TaskStarter.
	 */
	Handler handler = new TaskMessageHandler(this);

	public static final int STATE_NONE = 0;
	public static final int STATE_TARGET_TOP = 1;
	public static final int STATE_SELF_TOP = 2;

	public void start2(final Context context, final TaskInfo taskInfo) {
		startTask(context, taskInfo);
	}

	public void startTask(final Context context, final TaskInfo taskInfo) {
		DebugLog.info("startTask", "开始任务");
		this.context = context;
		// An exception from opening the app or committing is printed, and the steps after it,
		// including starting the runner, are skipped.
		try {
			// 启动目标APP
			AppInstallChecker.openApp(context, taskInfo.packageName);
			// 标记为正在进行
			taskInfo.state = 5;
			TaskManager.commitTaskAsync(context, taskInfo, null);
			// 修改本地task的state为进行中
			TaskDatabase.updateStateByPackage(context, taskInfo.packageName,
					5);

			if (taskInfo.adType != 3) {
				Thread task = new Thread(new TaskRunner(this, taskInfo, context));
				task.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	int getTopProcessState(Context context, String targetPackage) {
		// On API 21 and up, the first foreground process that matches either package decides the
		// result, so the list order matters when both packages appear.
		if (Build.VERSION.SDK_INT >= 21) {
			String packageName = null;
			for (AndroidAppProcess process : com.jaredrummler.android.processes.AndroidProcesses.getRunningForegroundApps(context)) {
				packageName = process.getPackageName();
				DebugLog.info("checkTopProcess", "packageName: " + packageName);
				if (targetPackage.equals(packageName)) {
					return STATE_TARGET_TOP;
				} else if (context.getPackageName().equals(packageName)) {
					return STATE_SELF_TOP;
				}

			}
		} else {
			ActivityManager activityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> tasks = activityManager
					.getRunningTasks(1);
			// Below API 21 the top activity of the first running task is used. If its package name
			// is empty, the first running process name is used instead.
			String packageName = tasks.get(0).topActivity.getPackageName();
			if (TextUtils.isEmpty(packageName)) {
				List<ActivityManager.RunningAppProcessInfo> processes = activityManager
						.getRunningAppProcesses();
				packageName = processes.get(0).processName;
			}

			if (targetPackage.equals(packageName)) {
				return STATE_TARGET_TOP;
			} else if (context.getPackageName().equals(packageName)) {
				return STATE_SELF_TOP;
			}
		}
		// Reached when no process matched either package, including when the foreground list is
		// empty.
		return STATE_NONE;
	}
}

package com.dalmetra.miguo.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dalmetra.miguo.R;
import com.dalmetra.miguo.util.DebugLog;
import com.dalmetra.miguo.util.ToastUtil;
import com.weltevel.AdType;
import com.weltevel.DevInit;
import com.weltevel.OnAddPointsListener;

import java.util.ArrayList;

/**
 * Runs the auto tasks that MakeMoneyActivity hands over. Extras: task_num
 * (how many of the offers to do), task_names (dianle offer names, which DevInit.download takes as
 * the offer id) and task_packages (their packages, in step with the names). The offers are
 * downloaded one after another, the next on the result of the one before; InstallAccessService
 * confirms the installs meanwhile. isRunning is true from the start until the last result.
 */
public class DLTaskService extends Service implements OnAddPointsListener {

	public static boolean isRunning;

	private ArrayList<String> taskNames;
	private ArrayList<String> taskPackages;
	private int taskNum;
	private int current;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		taskNum = intent.getIntExtra("task_num", 0);
		taskNames = intent.getStringArrayListExtra("task_names");
		taskPackages = intent.getStringArrayListExtra("task_packages");
		// The activity hands over every offer not yet installed; only the first task_num are done.
		current = 0;
		isRunning = true;
		startNext();
		return START_NOT_STICKY;
	}

	private void startNext() {
		if (current < taskNum) {
			DebugLog.info("DLTaskService download", taskNames.get(current) + " " + taskPackages.get(current));
			DevInit.download(this, taskNames.get(current), AdType.ADLIST, this);
		} else {
			isRunning = false;
			ToastUtil.show(this, R.string.make_menoy_task_finish);
			stopSelf();
		}
	}

	@Override
	public void addPointsSucceeded(String pointsName, String orderId, int totalPoints) {
		DebugLog.info("DLTaskService addPointsSucceeded", orderId + " " + totalPoints);
		current++;
		startNext();
	}

	@Override
	public void addPointsFailed(String reason) {
		DebugLog.info("DLTaskService addPointsFailed", reason);
		current++;
		startNext();
	}

	@Override
	public void onDestroy() {
		isRunning = false;
		super.onDestroy();
	}
}

package com.dalmetra.miguo.activity;

import com.weltevel.GetAdListListener;
import com.dalmetra.miguo.model.TaskItem;
import com.dalmetra.miguo.util.DebugLog;

import java.util.HashMap;
import java.util.List;

/**
 * Turns AdDianLePointsActivity's DevInit task list (HashMaps with
 * task_id, task_type, name, text, icon, number) into the activity's items and posts the result to
 * taskListHandler: 1 tasks loaded, 2 empty list, 3 failed.
 */
class AdTaskListListener implements GetAdListListener {

	final AdDianLePointsActivity activity;

	AdTaskListListener(AdDianLePointsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void getAdListSucceeded(List list) {
		if (list == null || list.size() == 0) {
			activity.taskListHandler.sendEmptyMessage(2);
			return;
		}
		DebugLog.info("getTaskAdList getAdListSucceeded", list.size());
		activity.items.clear();
		for (int i = 0; i < list.size(); i++) {
			HashMap map = (HashMap) list.get(i);
			activity.items.add(new TaskItem((String) map.get("task_id"),
					((Integer) map.get("task_type")).intValue(),
					(String) map.get("name"),
					String.valueOf(map.get("number")),
					(String) map.get("text"),
					(String) map.get("icon")));
		}
		activity.taskListHandler.sendEmptyMessage(1);
	}

	@Override
	public void getAdListFailed(String reason) {
		DebugLog.info("getTaskAdList getAdListFailed", reason);
		activity.taskListHandler.sendEmptyMessage(3);
	}
}

/*
 * Runs off the main thread: builds the commit URL from taskId and content, uploads the activity's
 * three image paths to it, then URL-decodes, decrypts and parses the reply as JSON. Code 200 is
 * the only success.
 */
package com.dalmetra.miguo.activity;

import android.os.Message;

import java.net.URLDecoder;

import org.json.JSONObject;

import com.dalmetra.miguo.api.TaskManager;
import com.dalmetra.miguo.database.TaskDatabase;
import com.dalmetra.miguo.util.CheckedTaskStore;
import com.dalmetra.miguo.util.CounterStore;
import com.dalmetra.miguo.util.DebugLog;
import com.dalmetra.miguo.util.EncryptUtil;

/**
 * The commit of AdCheckedTaskDetailsActivity. As CommitTaskRunnable does, it
 * uploads the picked images to the auditing URL and reports to the task handler. 4 accepted
 * (stored state 8, me_score + 1), 5 rejected with the server's info text, 6 any exception.
 */
class CommitTaskCheckedRunnable implements Runnable {

	final AdCheckedTaskDetailsActivity activity;

	private final String taskId;

	private final String content;

	CommitTaskCheckedRunnable(AdCheckedTaskDetailsActivity activity, String taskId, String content) {
		this.activity = activity;
		this.taskId = taskId;
		this.content = content;
	}

	@Override
	public void run() {
		try {
			String url = activity.buildCommitUrl(taskId, content);
			DebugLog.info("commitTaskChecked url", url);
			// Every exception thrown here, while decoding or parsing lands in the catch below and
			// posts 6.
			String response = TaskManager.uploadFiles(activity.context, url, activity.imagePath1,
					activity.imagePath2, activity.imagePath3);
			DebugLog.info("commitTaskChecked onResponse", response);
			response = URLDecoder.decode(response, "utf-8");
			JSONObject responseJson = new JSONObject(EncryptUtil.decrypt(response));
			DebugLog.info("commitTaskChecked onResponse", responseJson.toString());
			if (responseJson.optInt("code") == 200) {
				// The package is marked checked and its stored task moved to state 8 before
				// message 4 is posted.
				CheckedTaskStore.markChecked(activity.context, activity.adTask.ad_packname);
				TaskDatabase.updateStateByPackage(activity.context, activity.adTask.ad_packname, 8);
				activity.taskHandler.sendEmptyMessage(4);
				// Read, add one, write back: a stored 3 becomes 4. This happens after message 4 is
				// already queued.
				long count = CounterStore.getLong(activity.context, "me_score");
				count++;
				CounterStore.putLong(activity.context, "me_score", count);
			} else {
				// Any code other than 200 is a rejection; the server's info text travels in obj
				// for the handler to show.
				Message msg = new Message();
				msg.what = 5;
				msg.obj = responseJson.optString("info");
				activity.taskHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			activity.taskHandler.sendEmptyMessage(6);
		}
	}
}

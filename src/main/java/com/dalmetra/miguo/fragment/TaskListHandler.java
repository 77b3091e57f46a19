/*
 * Handles two UI messages: 1 refills the flipper with flipperViews, and 2 reloads the notes and
 * reschedules itself.
 */
package com.dalmetra.miguo.fragment;

import android.os.Handler;
import android.os.Message;

class TaskListHandler extends Handler {

	final TaskFragment fragment;
	TaskListHandler(TaskFragment fragment){
		this.fragment = fragment;
	}
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1:
			fragment.flipper.removeAllViews();
			int size = fragment.flipperViews.size();
			for(int i=0;i<size;i++){
				fragment.flipper.addView(fragment.flipperViews.get(i));
			}
			break;
		case 2:
			// reload and schedule the next refresh in ten minutes
			fragment.loadNotes();
			// Removing any pending message 2 first leaves exactly one refresh queued. The delay of
			// 1000*60*10 is 600000 ms.
			fragment.initHandler.removeMessages(2);
			fragment.initHandler.sendEmptyMessageDelayed(2, 1000*60*10);
			break;
		default:
			break;
		}
	}

}

/*
 * Wraps a notifyDataSetChanged call on the fragment's taskAdapter in a Runnable, so it can be
 * posted like the fragment's other tasks.
 */
package com.dalmetra.miguo.fragment;

class NotifyAdapterTask implements Runnable {
    final TaskFragment fragment;

    NotifyAdapterTask(TaskFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.taskAdapter.notifyDataSetChanged();
    }
}

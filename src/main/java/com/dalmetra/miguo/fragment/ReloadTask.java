/*
 * Wraps a call to the fragment's updateTaskStates(true) in a Runnable, so it can be posted or
 * scheduled.
 */
package com.dalmetra.miguo.fragment;

class ReloadTask implements Runnable {
    final TaskFragment fragment;

    ReloadTask(TaskFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.updateTaskStates(true);
    }
}

package com.valmetra.sdk.activity;

/**
 * Goback after the page said the task does not fit (pageStep):
 * closes the details.
 */
class GoBackRunnable implements Runnable {

	final TaskDetailsActivity activity;

	GoBackRunnable(TaskDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.setResult(10);
		activity.finish();
	}
}

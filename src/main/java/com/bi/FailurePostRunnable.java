/*
 * Reports a failed repeating task on the main thread by passing null to onFinished.
 */
package com.bi;

class FailurePostRunnable implements Runnable {
	final RepeatTask outer;
	private final Util.Task task;

	FailurePostRunnable(RepeatTask outer, Util.Task task) {
		this.outer = outer;
		this.task = task;
	}

	public void run() {
		task.onFinished(null);
	}
}

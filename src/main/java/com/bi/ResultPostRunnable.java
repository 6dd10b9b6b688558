/*
 * Delivers a repeating task's non-null result to its onFinished callback on the main thread.
 */
package com.bi;

class ResultPostRunnable implements Runnable {
	final RepeatTask outer;
	private final Util.Task task;
	private final Object result;

	ResultPostRunnable(RepeatTask outer, Util.Task task, Object result) {
		this.outer = outer;
		this.task = task;
		this.result = result;
	}

	public void run() {
		task.onFinished(result);
	}
}

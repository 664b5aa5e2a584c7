/*
 * Runs submitted tasks one at a time, in submission order, on a wrapped executor. Each task is
 * wrapped so that finishing it, even by throwing, calls scheduleNext, which starts the next queued
 * task. After cancel, the next scheduleNext call drops all queued tasks instead of starting one.
 */
package com.privodex.rookie.service.util;

import android.util.Log;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.Executor;

public class SerialExecutor implements Executor {

	final Queue tasks = new ArrayDeque();
	final Executor executor;
	Runnable active;
	boolean isCancel = false;

	public SerialExecutor(Executor executor) {
		this.executor = executor;
	}

	public synchronized void execute(final Runnable task) {

		Log.i("test", "-----------------------------------");
		Log.i("test", "SerialExecutor size : " + tasks.size());
		Log.i("test", "-----------------------------------");

		tasks.offer(new Runnable() {
			public void run() {
				try {
					task.run();
				} finally {
					scheduleNext();
				}
			}
		});
		// A task starts here only when nothing is running; otherwise the running task's wrapper
		// pulls this one when it finishes.
		if (active == null) {
			scheduleNext();
		}
	}

	public synchronized void cancel() {
		isCancel = true;
	}

	protected synchronized void scheduleNext() {

		// The flag is reset here, so one cancel clears the queue only once. A cancel made while
		// idle takes effect at the next execute call, and that call's own task is dropped.
		if(isCancel) {

			Log.i("test", "-----------------------------------");
			Log.i("test", "SerialExecutor cancel");
			Log.i("test", "-----------------------------------");
			isCancel = false;
			tasks.clear();
			active = null;

		} else {
			if ((active = (Runnable) tasks.poll()) != null) {

				Log.w("test", "-----------------------------------");
				Log.w("test", "scheduleNext size : " + tasks.size());
				Log.w("test", "-----------------------------------");

				executor.execute(active);
			}
		}
	}

	public boolean hasNext() {
		return (active = (Runnable) tasks.poll()) != null;
	}
}

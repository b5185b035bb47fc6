/*
 * Provides shared executors for background work and the main-thread side of a task's lifecycle.
 * There are three executors: a bounded thread pool, a serial executor that feeds that pool one
 * task at a time, and a two-thread fixed pool. Results and progress return as messages to one
 * static handler, which calls finish or onProgressUpdate on the task carried in each message.
 * finish reads the cancelled flag to choose between onCancelled and onPostExecute, then marks the
 * task FINISHED.
 */
package com.calretor.tuodanyy.video.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AsyncTask<Params, Progress, Result> {

	/**
	 * One factory names the threads of the pool, the fixed pool and the pre-Honeycomb
	 * single-thread executor, so they share one numbering. The first thread any of them creates is
	 * "AsyncTask #1".
	 */
	private static final ThreadFactory threadFactory = new ThreadFactory() {
		private final AtomicInteger count = new AtomicInteger(1);

		public Thread newThread(Runnable r) {
			return new Thread(r, "AsyncTask #" + count.getAndIncrement());
		}
	};

	// 缓存队列
	@SuppressLint("NewApi")
	private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingDeque<Runnable>(10);

	// 平时线程池
	public static final Executor threadPoolExecutor = new ThreadPoolExecutor(5, 128, 1L, TimeUnit.SECONDS, workQueue,
			threadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());

	// 创建一个串行执行任务的Excutor对象
	public static final Executor serialExecutor;
	static {
		// On API 11 and later, the serial executor runs its tasks one after another on the shared
		// pool. Below that, a single-thread executor gives the same ordering on its own thread.
		if (CameraUtils.isHoneycombOrLater()) {
			serialExecutor = new SerialExecutor();
		} else {
			serialExecutor = Executors.newSingleThreadExecutor(threadFactory);
		}
	}

	// 创建一个固定大小的线程池
	public static final Executor fixedThreadPool = Executors.newFixedThreadPool(2, threadFactory);
	/**
	 * Handler's no-argument constructor binds to the Looper of the thread that first loads this
	 * class. That thread therefore decides where finish and onProgressUpdate run.
	 */
	private static final InternalHandler handler = new InternalHandler();

	// 默认Excutor是串行的Excutor
	private static volatile Executor defaultExecutor = serialExecutor;

	/** 判断异步操作是否被取消 */
	private final AtomicBoolean cancelled = new AtomicBoolean();

	/** 当前异步操作的状态 */
	private volatile Status status;

	/** 异步操作的状态 */
	public enum Status {
		/**
		 * 表示此任务尚未运行。
		 */
		PENDING,
		/**
		 * 表明此任务正在运行。
		 */
		RUNNING,
		/**
		 * 表示任务已结束。
		 */
		FINISHED,
	}

	/**
	 * 串行执行任务的 {@link Executor}，任务依次交给线程池执行
	 */
	@TargetApi(11)
	private static class SerialExecutor implements Executor {
		/** 任务队列 双向队列 */
		final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();

		/** 当前任务 */
		Runnable active;

		/** 线程池执行 */
		public synchronized void execute(final Runnable command) {
			// 添加任务
			tasks.offer(new Runnable() {
				// The wrapper calls scheduleNext in finally, so the next queued task still starts
				// when command throws.
				public void run() {
					try {
						command.run();
					} finally {
						// 完成任务
						scheduleNext();
					}
				}
			});

			// 判断当前是否有任务在运行
			if (active == null) {
				// open task
				scheduleNext();
			}
		}

		/** 调度下个任务 */
		protected synchronized void scheduleNext() {
			// active becomes null once the queue is empty, which is how execute knows to restart
			// the chain on the next submission.
			if ((active = tasks.poll()) != null) {
				// 交给线程池执行
				threadPoolExecutor.execute(active);
			}
		}
	}

	/**
	 * @return 该任务是否已被取消。
	 */
	public final boolean isCancelled() {
		return cancelled.get();
	}

	/**
	 * 任务正常完成后在UI线程上调用。<br>
	 * 默认实现什么都不做。
	 * 
	 * @param result
	 *            结果
	 */
	protected void onPostExecute(Result result) {
	}

	/**
	 * 进度更新时在UI线程上调用。<br>
	 * 默认实现什么都不做。
	 * 
	 * @param values
	 *            多个参数
	 */
	protected void onProgressUpdate(Progress... values) {
	}

	/**
	 * 任务被取消并结束后在UI线程上调用。<br>
	 * 默认的实现只是调用{@link #onCancelled()}。
	 * 
	 * @param result
	 *            结果
	 */
	protected void onCancelled(Result result) {
		onCancelled();
	}

	/**
	 * 任务被取消时调用。<br>
	 * 默认的实现什么都不做。
	 * 
	 * @see #isCancelled()
	 */
	protected void onCancelled() {
	}

	/**
	 * onPostExecute or onCancelled runs before status is set to FINISHED, so inside those
	 * callbacks status still holds its earlier value.
	 */
	private void finish(Result result) {
		if (isCancelled()) {
			// 异步操作被取消
			onCancelled(result);
		} else {
			// 异步操作正常完成
			onPostExecute(result);
		}

		// 设置当前异步操作的状态
		status = Status.FINISHED;
	}

	/**
	 * 数据封装类
	 * 
	 */
	@SuppressWarnings("hiding")
	private static class AsyncTaskResult<Data> {
		/** 任务 */
		AsyncTask task;
		/** 任务数据 */
		Data[] data;
	}

	/**
	 * Handler
	 * 
	 */
	private static class InternalHandler extends Handler {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// msg.obj must be an AsyncTaskResult. Message 1 uses only data[0] as the result, while
			// message 2 passes the whole array as progress values.
			AsyncTaskResult result = (AsyncTaskResult) msg.obj;
			switch (msg.what) {
			case 1:
				// 完成异步操作
				result.task.finish(result.data[0]);
				break;
			case 2:
				// 更新进度
				result.task.onProgressUpdate(result.data);
				break;
			}
		}
	}
}

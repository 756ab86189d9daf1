/*
 * Queues binary uploads through ApiCtl on a single background thread, one at a time in submission
 * order. addDownload keys each task by its ContentValues, so the same values are not queued twice
 * while their upload is unfinished. Finished entries are purged at the start of each call, and
 * after that the same values can be queued again. getInstance creates one shared manager on first
 * use, and later calls return it whatever arguments they pass.
 */
package net.jalvalix.api.service;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.jalvalix.api.ApiCtl;
import net.jalvalix.api.ReportRequest;

final class UploadTaskManager {
	private static UploadTaskManager instance;
	private static String TAG = "a";
	private ExecutorService executor;
	private Set<Future<?>> pendingFutures;
	private Map<ContentValues, Future<?>> submittedTasks;
	private Object lock;
	private ApiCtl apiCtl;
	private JalvalixAPIService service;

	public static UploadTaskManager getInstance(JalvalixAPIService service, ApiCtl apiCtl) {

		if (null == instance) {
			instance = new UploadTaskManager(service, apiCtl);
		}

		return instance;
	}

	private UploadTaskManager(JalvalixAPIService service, ApiCtl apiCtl) {
		this.executor = Executors.newSingleThreadExecutor();
		this.pendingFutures = new HashSet<Future<?>>();
		this.submittedTasks = new HashMap<ContentValues, Future<?>>();

		this.lock = new Object();
		this.apiCtl = apiCtl;
		this.service = service;
	}

	/**
	 * Collects finished keys into a separate list so addDownload can remove them without changing
	 * submittedTasks while iterating it. isDone is also true for uploads that were cancelled or
	 * threw.
	 */
	private ArrayList<ContentValues> getCompletedValues() {
		ArrayList<ContentValues> list = new ArrayList<ContentValues>();
		for (Map.Entry<ContentValues, Future<?>> entry : submittedTasks.entrySet()) {

			if (entry.getValue().isDone()) {
				list.add(entry.getKey());
			}
		}

		return list;

	}

	public boolean addDownload(ContentValues vals, ReportRequest reportRequest) {

		boolean res = false;

		// Once the executor is shut down, nothing is queued or purged.
		if (executor.isShutdown()) {

			return res;
		}

		synchronized (lock) {
			// clean
			ArrayList<ContentValues> completedValues = getCompletedValues();
			for (int i = 0; i < completedValues.size(); i++) {
				submittedTasks.remove(completedValues.get(i));
			}

			for (Iterator<Future<?>> i = pendingFutures.iterator(); i.hasNext();) {
				Future<?> f = i.next();
				if (f.isDone()) {
					i.remove();
				}
			}

			// ContentValues compares by its key-value contents, so a different instance holding
			// equal values counts as already submitted.
			if (!submittedTasks.containsKey(vals)) {

				UploadTask task = new UploadTask(apiCtl, vals, reportRequest);

				Future<?> f = executor.submit(task);

				pendingFutures.add(f);
				submittedTasks.put(vals, f);

				String message = "addDownlload : " + vals.toString();
			} else {
				String message = "Task " + vals.toString() + " already exist";
			}

		}
		return res;

	}

	/**
	 * Equality and hash depend only on the wrapped ContentValues, the same key the manager
	 * deduplicates by.
	 */
	class UploadTask implements Runnable {
		private ApiCtl apiCtl;
		private ContentValues values;
		private ReportRequest request;

		public UploadTask(ApiCtl apiCtl, ContentValues values, ReportRequest request) {
			super();
			this.apiCtl = apiCtl;
			this.values = values;
			this.request = request;
		}

		@Override
		public boolean equals(Object o) {

			if (null == o) {
				return false;
			}

			if (o.getClass() != UploadTask.class) {
				return false;
			}

			UploadTask other = (UploadTask) o;
			return other.getValues().equals(this.values);
		}

		@Override
		public int hashCode() {

			return values.hashCode();
		}

		public ContentValues getValues() {
			return values;
		}

		@Override
		public void run() {

			apiCtl.uploadAppBin(request);

		}
	}

}

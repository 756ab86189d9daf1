/*
 * Background service that keeps package scans and report updates going. onCreate takes a
 * ReportDatabase reference, copies the asset config into preferences and starts a package scan.
 * When a server address is configured, it also builds ApiCtl from the asset certificates and
 * starts a two-minute scheduler that drives ReportUpdater; the outcome lands in the static STATE.
 * onDestroy stops the scheduler, shuts down the scanner and updater and releases the database
 * reference.
 */
package net.jalvalix.api.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.IBinder;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import net.jalvalix.api.ApiCtl;

public final class JalvalixAPIService extends Service {

	
	

	public final static String ACTION_NEW_REPORT_AVAILABLE = "net.jalvalix.api.service.ACTION_NEW_REPORT_AVAILABLE";

	protected static final String ACTION_UPDATE_PACKAGES_LIST = "net.jalvalix.api.service.ACTION_UPDATE_PACKAGES_LIST";

	public final static String ACTION_PACKAGE_LIST_UPDATED = "net.jalvalix.api.service.ACTION_PACKAGE_LIST_UPDATED";


	protected static final String PREF_FILE_NAME = "JalvalixAPIServicePref";
	protected static final String PREF_KEY_SERVER_ADDR = "SERVER_ADDR";
	protected static final String PREF_KEY_PRIVATE_KEY_NAME = "PRIVATE_KEY_NAME";
	protected static final String PREF_KEY_CERTIFICATE_NAME = "CERTIFICATE_NAME";
	protected static final String PREF_KEY_CA_NAME = "CA_NAME";

	protected static final int STATE_RUNNING = 0;
	protected static final int STATE_IDLE = 1;
	protected static final int STATE_ERROR = 2;
	protected static final int STATE_NOT_INIT = 3;
	protected static final String TAG = "JalvalixAPIService";

	private SharedPreferences preferences;
	private ReportDatabase reportDatabase;
	private UploadTaskManager uploadTaskManager;
	private PackageScanner packageListManager;
	/**
	 * Static so other classes in the package can read it. It is written at the end of onCreate and
	 * set to STATE_IDLE when a scheduler check finds no pending work.
	 */
	static protected int STATE;
	private ReportUpdater reportManager;

	private ApiCtl apiCtl;

	
	private ScheduledExecutorService scheduler;
	private ScheduledFuture<?> scheduledTask;

	/**
	 * Opens the private key, certificate and CA assets named in the preferences, hands the streams
	 * to ApiCtl and then closes them. An IOException from opening or closing, or
	 * APIInitCertificate from ApiCtl, reaches the caller, and onCreate turns either into
	 * STATE_ERROR.
	 */
	private static ApiCtl createApiCtl(Context context, SharedPreferences pref) throws ApiCtl.APIInitCertificate, IOException {

		AssetManager manager = context.getAssets();

		InputStream privatekeyStream = manager.open(pref.getString(PREF_KEY_PRIVATE_KEY_NAME, null));
		InputStream certificateStream = manager.open(pref.getString(PREF_KEY_CERTIFICATE_NAME, null));
		InputStream CAStream = manager.open(pref.getString(PREF_KEY_CA_NAME, null));

		final ApiCtl apiCtl = new ApiCtl(context, pref.getString(PREF_KEY_SERVER_ADDR, null), CAStream,
				certificateStream, privatekeyStream);

		privatekeyStream.close();
		certificateStream.close();
		CAStream.close();

		return apiCtl;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		int state;

		reportDatabase = ReportDatabase.getInstance(this);

		ReportDatabase.acquire();

		preferences = getApplicationContext().getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);

		// load or reload configuration options
		ConfigLoader.loadConfig(this, preferences);

		String server = preferences.getString(PREF_KEY_SERVER_ADDR, null);
		
		packageListManager = PackageScanner.getInstance(this, reportDatabase);

		packageListManager.startScan();

		if (server != null) {
			state = STATE_RUNNING;
			try {

				apiCtl = createApiCtl(JalvalixAPIService.this, preferences);
				uploadTaskManager = UploadTaskManager.getInstance(this, apiCtl);
				reportManager = ReportUpdater.getInstance(this, reportDatabase, apiCtl, uploadTaskManager);

				startScheduler();

			} catch (ApiCtl.APIInitCertificate e) {
				e.printStackTrace();

				state = STATE_ERROR;
			} catch (IOException e) {
				e.printStackTrace();

				state = STATE_ERROR;
			}

		} else {
			state = STATE_ERROR;
		}

		// schedule the periodic policy update alarm
		BootReceiver.setAlarm(this, System.currentTimeMillis());

		STATE = state;
	}

	private void startScheduler() {
		scheduler = Executors.newScheduledThreadPool(1);

		Runnable s = new Runnable() {
			@Override
			public void run() {
				int runningTask = ReportUpdater.getStatus();

				// When getStatus returns 1, the check is posted to the main thread, where the
				// service may stop itself. Any other status forces a new update run directly on
				// the scheduler thread.
				if (runningTask == 1) {

					Handler h = new Handler(getMainLooper());
					h.post(new Runnable() {

						@Override
						public void run() {
							synchronized (reportManager) {
								// Example: 0 pending packages and 0 active report tasks make the
								// service idle and stop it. With 0 and 3 instead, it marks a
								// policy report due and starts another update task.
								int pendingPkg = packageListManager.pruneFinishedTasks();

								int pendingReport = reportManager.countActiveTasks();

								String pendingPkgMessage = "pendingPkg : " + pendingPkg;
								String pendingReportMessage = "pendingReport : " + pendingReport;

								// nothing left to do: let the service stop
								if (pendingReport == 0 && pendingPkg == 0) {
									STATE = JalvalixAPIService.STATE_IDLE;
									stopSelf();
								} else {

									ReportUpdater.policyReportDue = true;

									reportManager.startUpdateTask();
								}
							}
						}
					});

				} else {
					// otherwise force a new update run

					ReportUpdater.policyReportDue = true;
					reportManager.startUpdateTask();
				}

			}
		};

		// The zero initial delay runs the first check at once. The two minutes count from the end
		// of one run to the start of the next, so runs never overlap.
		scheduledTask = scheduler.scheduleWithFixedDelay(s, 0, 2, TimeUnit.MINUTES);

	}

	/**
	 * Returns true only if the executor terminated within 30 seconds. It returns false when no
	 * scheduler was started or the wait was interrupted. cancel(false) lets a run already in
	 * progress finish.
	 */
	private boolean stopScheduler() {
		boolean res = false;
		if (scheduledTask != null) {

			scheduledTask.cancel(false);
			scheduler.shutdown();

			try {
				res = scheduler.awaitTermination(30, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
		return res;
	}

	@Override
	public void onDestroy() {
		// The scheduler stops first so no new update run starts while the scanner and updater shut
		// down. The release matches the acquire in onCreate.
		stopScheduler();

		PackageScanner.stop();
		ReportUpdater.shutdown();

		ReportDatabase.release();
		
		

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A START_STICKY restart may deliver a null intent, which is ignored here.
		if (intent != null) {
			if (ACTION_UPDATE_PACKAGES_LIST.equals(intent.getAction())) {
				packageListManager.startScan();

			} else if ("net.jalvalix.api.service.action.ACTION_PERFORM_POLICY_UPDATE".equals(intent.getAction())) {

				reportManager.startUpdateTask();

			}

		}

		// restart the service automatically if it gets killed
		return Service.START_STICKY;
	}

	protected ReportUpdater getReportManager() {
		return reportManager;
	}
}

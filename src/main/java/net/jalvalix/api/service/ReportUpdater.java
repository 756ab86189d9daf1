/*
 * Selects stored package rows that still need a report, asks the API for each one and records the
 * outcome. getInstance builds one shared updater, startUpdateTask queues ReportUpdateTask runs on
 * a single-thread executor, and shutdown cancels them through a shared MutableBoolean and waits
 * for them. Each run first calls the two due checks, which set static flags from timestamps kept
 * in shared preferences. Those flags widen the database query, and they are cleared with a fresh
 * timestamp only when a run ends without being cancelled. Results go to ReportDatabase, to the
 * upload manager or out as a local broadcast.
 */
package net.jalvalix.api.service;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.jalvalix.api.ApiCtl;
import net.jalvalix.api.Report;
import net.jalvalix.api.ReportFactory;
import net.jalvalix.api.ReportId;
import net.jalvalix.api.ReportRequest;
import net.jalvalix.api.utils.MutableBoolean;

/**
 * Represents the entity responsible for taking app packages that have yet to be analyzed
 * and requesting reports for them either firing them off as upload requests if they are
 * not in the server-side database or getting them from the API server.
 *
 */
final class ReportUpdater {
	
    private static String TAG = "f";
    
    /**
     * Set to true by shouldUpdatePolicyReports and reset to false only at the end of an
     * uncancelled run, so a cancelled run leaves it pending for the next one.
     */
    public static boolean policyReportDue;
    
    /**
     * Same lifecycle as policyReportDue, driven by shouldUpdateVersionReports.
     */
    public static boolean versionReportDue;
    
    /**
     * Due when no timestamp is stored (the default is -1) or when more than one day has passed
     * since it. For example, a value stored yesterday at 10:00 is moved to today at 10:00, and the
     * method reports due once the current time is past that. It only ever raises the flag; run
     * clears it.
     */
    public static boolean shouldUpdateVersionReports(SharedPreferences preferences) {
    	long lastVersionReportUpdateValue = preferences.getLong("LAST_VERSION_REPORT_UPDATE", -1);
    	boolean shouldReportsBeUpdated = false;
    	if (lastVersionReportUpdateValue < 0) {
    		shouldReportsBeUpdated = true;
    	}
    	else {
    		final Date lastVersionReportUpdateDate = new Date(lastVersionReportUpdateValue);
    		final Calendar cal = Calendar.getInstance();
    		cal.setTime(lastVersionReportUpdateDate);
    		cal.add(Calendar.DAY_OF_MONTH, 1);
    		
    		if (cal.getTime().before(new Date())) {
    			shouldReportsBeUpdated = true;
    		}
    	}
    	
    	if (shouldReportsBeUpdated) {
    		versionReportDue = true;
    	}
    	
    	return shouldReportsBeUpdated;
    }
    
    /**
     * Same test as the version check but with a 30-minute window, so a timestamp stored at 12:00
     * becomes due after 12:30.
     */
    public static boolean shouldUpdatePolicyReports(SharedPreferences preferences) {
    	long lastPolicyReportUpdateValue = preferences.getLong("LAST_POLICY_REPORT_UPDATE", -1);
    	boolean shouldReportsBeUpdated = false;
    	if (lastPolicyReportUpdateValue < 0) {
    		shouldReportsBeUpdated = true;
    	}
    	else {
    		final Date lastPolicyReportUpdateDate = new Date(lastPolicyReportUpdateValue);
    		final Calendar cal = Calendar.getInstance();
    		cal.setTime(lastPolicyReportUpdateDate);
    		cal.add(Calendar.MINUTE, 30);
    		
    		if (cal.getTime().before(new Date())) {
    			shouldReportsBeUpdated = true;
    		}
    	}
    	
    	if (shouldReportsBeUpdated) {
    		policyReportDue = true;
    	}
    	
    	return shouldReportsBeUpdated;
    }
    
    // STATUS CODES
    // 0 : All right
    // 1 : No result ALTHOUGH we should have reports
    private static int status = 0;
    
    /**
     * Gets the status of the last update task.
     * @return  the status code.
     */
    public static int getStatus() { return status; }
	
    
	/**
	 * Single shared updater; it is cleared by shutdown so that the next getInstance builds a fresh
	 * one.
	 */
	private static ReportUpdater instance;
	
	/**
	 * Arguments are used only on the first call while no instance exists; later calls return the
	 * existing updater and ignore them.
	 */
	public static synchronized ReportUpdater getInstance(JalvalixAPIService service, ReportDatabase store, ApiCtl apiCtl, UploadTaskManager requestHandler) {
		if (instance == null) {
			instance = new ReportUpdater(service, store, apiCtl, requestHandler);
		}
        return instance;
    }

    /**
     * The cancel flag is shared with every queued task, so raising it makes running loops stop at
     * their next package. executor.shutdown rejects new submissions but lets queued tasks run;
     * they then exit early because of the flag.
     */
    public static void shutdown() {        
        // Stop current Threads & schedule stop
        instance.cancelled.setValue(true);
        instance.executor.shutdown();
        
        for (Future<?> updateTask : instance.pendingTasks) { // Wait for pending tasks to finish
            boolean retry = true;
            // An interrupt does not abandon the wait; the same future is waited on again until it
            // completes or fails.
            while (retry) {
                try {
                    updateTask.get();
                    retry = false;
                } catch (InterruptedException ie) {
                } catch (ExecutionException ee) {
                    ee.printStackTrace();
                    retry = false;
                }
            }
        }
        
        // Done last, after all pending tasks have finished, so tasks never outlive the instance
        // reference.
        instance = null;
    }
    
    
	private ExecutorService executor;
	/**
	 * Futures of submitted runs; countActiveTasks prunes the finished ones.
	 */
	private Set<Future<?>> pendingTasks;
	/**
	 * Cancelled flag.
	 */
	private MutableBoolean cancelled;
	
	private ApiCtl apiCtl;
	private UploadTaskManager requestHandler;
	private LocalBroadcastManager broadcastManager;
	
	private JalvalixAPIService service;
	private ReportDatabase store;
	
	private SharedPreferences preferences; 
    
    /**
     * Private constructor: the single instance is obtained through getInstance so that
     * update tasks all run on one single-threaded executor.
     */
    private ReportUpdater(JalvalixAPIService service, ReportDatabase store, ApiCtl apiCtl, UploadTaskManager requestHandler) {
        this.service = service;
        this.store = store;
        this.executor = Executors.newSingleThreadExecutor();
        this.pendingTasks = new HashSet<Future<?>>();
        this.cancelled = new MutableBoolean(false);
        this.apiCtl = apiCtl;
        this.requestHandler = requestHandler;
        // Private preference file holding the two last-update timestamps read by the due checks.
        this.preferences = service.getApplicationContext().getSharedPreferences("JalvalixAPIServicePref", Context.MODE_PRIVATE);
        broadcastManager = LocalBroadcastManager.getInstance(service);
    }
    

    /**
     * Caps queued or running runs at three. Because the executor has one thread, the runs execute
     * one after another, not in parallel.
     */
    public synchronized void startUpdateTask() {
    	if(countActiveTasks() < 3) { // don't want to over-alloc pending threads
            Future<?> updateTask = executor.submit(new ReportUpdateTask(cancelled));
            pendingTasks.add(updateTask);
        }
    }
    
    /**
     * Returns the number of active pending tasks in the executor.
     * Also removes all completed tasks from the set.
     * @return the number of active pending tasks.
     */
    public synchronized int countActiveTasks() {
        // Finished futures are removed here so that the count reflects only queued or running
        // tasks.
        Iterator<Future<?>> iti = pendingTasks.iterator();
        while (iti.hasNext()) {
            if(iti.next().isDone()) { iti.remove(); }
        }
        
        return pendingTasks.size();
    }
    
    
    
    /**
     * Broadcasts new reports.
     * @param packageName
     * @param versionCode
     * @param hash
     */
    private void broadcastNewReport(String packageName, int versionCode, String hash) {
		// Sent only inside the app through LocalBroadcastManager, carrying the package name,
		// version code and signature hash of the saved report.
		Intent intent = new Intent("net.jalvalix.api.service.ACTION_NEW_REPORT_AVAILABLE");
		intent.putExtra("app_pkg_name", packageName);
		intent.putExtra("app_version_code", versionCode);
		intent.putExtra("app_sha1_sig", hash);
	    broadcastManager.sendBroadcast(intent);
	}

    
    
    /**
     * This class is not static because it needs instance variables and thus needs
     * to access the ReportUpdater's variables in ReportUpdater.this.
     */
    class ReportUpdateTask implements Runnable {
    	
        /**
         * Cancelled flag.
         */
        private MutableBoolean cancelFlag;
        
        /**
         * Holds the same MutableBoolean as the outer updater, so shutdown's setValue is seen by
         * this task.
         */
        public ReportUpdateTask(MutableBoolean cancelled) {
            cancelFlag = cancelled;
        }
        
        @Override
		public void run() {
        	
        	// Called for their side effect of setting the static due flags; the return values are
        	// unused here.
        	shouldUpdateVersionReports(preferences);
        	shouldUpdatePolicyReports(preferences);
        	
        	// without a scheduled full update, only packages never requested are selected
        	String sql = "report_id is null and last_request_code != 201 and last_request_code != 202 and last_request_code != 200 and last_request_code != 206";
        	String[] args = null;
        	int currentSv = -1;
    	    int policyDate = -1;
        	// Once an update is due, the request-code filter is dropped and every row without a
        	// report is selected, together with the extra clauses below. The policy values come
        	// from ReportFactory.getPolicyCV.
        	if (versionReportDue || policyReportDue) {
	        	ContentValues policyVals = ReportFactory.getPolicyCV(apiCtl);
	    	    currentSv = policyVals.getAsInteger("sv");
	    	    policyDate = policyVals.getAsInteger("policy_date");
	    	    sql = "report_id is null";
        	}
        	
    	    if (versionReportDue) {
    	    	if (currentSv > 0) {
    	    		String currentSvValue = String.valueOf(currentSv);

	    	    	// Also selects rows whose report id does not end with the current sv; for
	    	    	// example, with sv 7 the pattern is "%7".
	    	    	sql = new StringBuilder(sql).append(" or report_id not like ?").toString();
	        	    args = new String[]{"%"+currentSvValue};
	        	    
	        	    if (policyDate > 0 && currentSv != policyDate) {
	            	    sql = new StringBuilder(sql).append(" or report_id not like ?").toString();
	    	    		// When the policy date differs from sv, a second pattern matches ids that
	    	    		// lack "--" followed by that date, and both arguments are bound in order.
	    	    		args = new String[]{"%"+currentSvValue, "%--"+policyDate+"%"};
	    	    	}
    	    	}

    	    }
    	    else if (policyReportDue) {
    	    	if (policyDate > 0) {
    	    		// Policy-only update: selects rows whose report id lacks the current policy
    	    		// date.
    	    		if (policyDate > 0 && currentSv != policyDate) {
    	    			sql = new StringBuilder(sql).append(" or report_id not like ?").toString();
    	        		args = new String[]{"%--"+policyDate+"%"};
    	    		}
    	    	}
    	    }
    	    
    	    final Map<ContentValues,ContentValues> allPkgs = store.queryPackageRowsOrdered(sql, args, null);
    	    
    	    for (Map.Entry<ContentValues,ContentValues> entry : allPkgs.entrySet()) {
    	        // The cancel flag is checked before each package, so a cancelled run stops between
    	        // requests and never partway through one.
    	        if (cancelFlag.booleanValue()) { break; } // stop when cancelled
    	        
    	        ContentValues key = entry.getKey();
    	        ContentValues value = entry.getValue();
    	        
    	        String pkgName = value.getAsString("app_pkg_name");
    	        String pkgVersion = value.getAsString("app_version_name");
    	        int pkgVersionCode = value.getAsInteger("app_version_code");
    	        String hash = value.getAsString("app_sha1_sig");
    	        int timestamp = value.getAsInteger("timestamp");
    	        String reportId = value.getAsString("report_id");
    	        
    	       
    	        try {
    	            ReportId rid = null;
    	            if(reportId != null) { rid = new ReportId(reportId); }
    	            
    	            // A stored report id is passed along, so that the request can refer to the
    	            // existing report.
    	            final ReportRequest request = ReportFactory.getCustomReportRequest(service, null, pkgName, pkgVersion, pkgVersionCode, hash, timestamp, rid);
        	          
    	            final Report report = apiCtl.getReport(request);
    	            
    	            final int code = request.getResponseCode();
    	            
    	            ContentValues cvParam = new ContentValues();
    	            cvParam.put("app_pkg_name", pkgName);
    	            cvParam.put("app_version_name", pkgVersion);
    	            cvParam.put("app_version_code", pkgVersionCode);
    	            cvParam.put("app_sha1_sig", hash);
    	            
    	            // Only codes 200, 201 and 202 are recorded in last_request_code. Any other
    	            // code leaves the row unchanged, so the default query can select it again.
    	            if(code == 200) { // report available                    
    	            	store.saveReport(report, pkgName, pkgVersion, pkgVersionCode, hash); // save it locally in the DB
    	            	broadcastNewReport(pkgName, pkgVersionCode, hash);
    	            	cvParam.put("last_request_code", 200);
    	            	store.updatePackageFromKey(cvParam);
    	            }
    	            else if (code == 201) { // hand the app over to the upload handler
    	            	// The package row key and the request are handed to the upload manager,
    	            	// which takes over from here.
    	            	requestHandler.addDownload(key, request);
    	            	cvParam.put("last_request_code", 201);
    	            	store.updatePackageFromKey(cvParam);
    	            }
    	            else if (code == 202) {
    	            	cvParam.put("last_request_code", 202);
    	            	store.updatePackageFromKey(cvParam);
    	            }
    	        } 
    	        catch(Exception e) { e.printStackTrace(); }
    	    }
    	    
    	    
    	    // Any selected package resets the status to 0, even when the run was cancelled.
    	    if (allPkgs.size() > 0) {
    	    	status = 0;
    	    }
    	    
    	    if (!cancelFlag.booleanValue()) {
	    	    if (versionReportDue || policyReportDue) {
	    	    	// Status 1 marks a due update whose query matched no rows.
	    	    	if (allPkgs.size() <= 0) {
	    	    		status = 1;
	    	    	}
	    	    }
	    	    
	    	    // The timestamp is written only after an uncancelled pass, which restarts the
	    	    // one-day window and clears the flag.
	    	    if (versionReportDue) {
	    	    	SharedPreferences.Editor editor = preferences.edit();
	    			editor.putLong("LAST_VERSION_REPORT_UPDATE", new Date().getTime());
	    			editor.commit();
	    			versionReportDue = false;
	    	    }
	    	    if (policyReportDue) {
	    	    	SharedPreferences.Editor editor = preferences.edit();
	    			editor.putLong("LAST_POLICY_REPORT_UPDATE", new Date().getTime());
	    			editor.commit();
	    			policyReportDue = false;
	    	    }
    	    }
        }
	}
    
}

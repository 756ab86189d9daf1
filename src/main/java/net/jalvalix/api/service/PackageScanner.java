/*
 * Keeps a package database in step with the apps installed on the device by running scans on a
 * background thread. getInstance builds one shared scanner, and startScan queues a ScanTask on its
 * single-thread executor and keeps the task's Future. Each task first drops stored packages that
 * the PackageManager no longer knows. It then walks the installed packages, reading each APK to
 * check for code and to hash it, writes changed rows and sends a local broadcast when the list
 * changes. stop raises the cancel flag that the tasks poll, shuts the executor down, waits for the
 * tracked tasks and clears the singleton.
 */
package net.jalvalix.api.service;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.jalvalix.api.utils.HashUtil;
import net.jalvalix.api.utils.MutableBoolean;
import net.jalvalix.api.utils.PackagesUtils;
import net.jalvalix.api.utils.TimeUtil;

final class PackageScanner {
    private static String TAG = "e";
    private static PackageScanner instance;
    private MutableBoolean cancelled;
    private ExecutorService executor;
    private LocalBroadcastManager broadcastManager;
    private Object lock;
    private Set<Future<?>> pendingTasks;
    private JalvalixAPIService service;
    private ReportDatabase store;

    /**
     * Synchronized on the class, so concurrent first callers still get one scanner. The arguments
     * are used only when no instance exists, meaning the first call or the first call after stop;
     * later calls ignore them.
     */
    public static synchronized PackageScanner getInstance(JalvalixAPIService jalvalixAPIService, ReportDatabase reportDatabase) {
        if (instance == null) {
            instance = new PackageScanner(jalvalixAPIService, reportDatabase);
        }
        return instance;
    }

    /**
     * Order matters: the flag is set first so a running task leaves at its next check, and
     * shutdown stops further submissions before the wait begins. Clearing the instance at the end
     * lets a later getInstance build a fresh executor and a fresh cancel flag.
     */
    public static void stop() {
        instance.cancelled.setValue(true);
        instance.executor.shutdown();
        for (Future<?> future : instance.pendingTasks) {
            boolean isNotKilled = true;
            // Retries get until it returns or throws ExecutionException. An interrupt only
            // restarts the wait, so stop does not return while a tracked task is still running.
            while (isNotKilled) {
                try {
                    future.get();
                } catch (InterruptedException ignored) {
                    continue;
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
                isNotKilled = false;
            }
        }
        instance = null;
    }

    private PackageScanner(JalvalixAPIService jalvalixAPIService, ReportDatabase reportDatabase) {
        this.service = jalvalixAPIService;
        this.store = reportDatabase;
        // A single worker thread means scans queued by repeated startScan calls run one after
        // another and never overlap on the database.
        this.executor = Executors.newSingleThreadExecutor();
        this.pendingTasks = new HashSet<>();
        this.lock = new Object();
        // This one object is handed by reference to every ScanTask, so setting it in stop reaches
        // both running and queued tasks.
        this.cancelled = new MutableBoolean(false);
        this.broadcastManager = LocalBroadcastManager.getInstance(jalvalixAPIService);
    }

    public synchronized void startScan() {
        // Dropping finished futures first keeps the set from growing with every call, so it holds
        // only queued or running scans.
        pruneFinishedTasks();
        this.pendingTasks.add(this.executor.submit(new ScanTask(this.service, this.store, this.cancelled)));
    }

    /**
     * Returns how many tracked scans are still queued or running; for example, with three tracked
     * futures of which two are done, it removes two and returns 1. It is synchronized with
     * startScan so the set is not changed during iteration.
     */
    public synchronized int pruneFinishedTasks() {
        Iterator<Future<?>> it = this.pendingTasks.iterator();
        while (it.hasNext()) {
            if (it.next().isDone()) {
                it.remove();
            }
        }
        return this.pendingTasks.size();
    }

    /**
     * LocalBroadcastManager delivers this intent only to receivers registered inside the same app
     * process.
     */
    private void notifyPackageListUpdated() {
        this.broadcastManager.sendBroadcast(new Intent("net.jalvalix.api.service.ACTION_PACKAGE_LIST_UPDATED"));
    }

    /**
     * Non-static inner class, so it can reach the enclosing scanner through PackageScanner.this to
     * send broadcasts.
     */
    class ScanTask implements Runnable {
        private MutableBoolean cancelled;
        private JalvalixAPIService service;
        private ReportDatabase store;

        public ScanTask(JalvalixAPIService jalvalixAPIService, ReportDatabase reportDatabase, MutableBoolean mutableBoolean) {
            this.service = jalvalixAPIService;
            this.store = reportDatabase;
            this.cancelled = mutableBoolean;
        }

        /**
         * Removes stored packages that are no longer installed, then records every installed
         * package whose timestamp or version changed, together with the SHA-1 of its APK.
         */
        @Override
        public void run() {
            PackageManager packageManager = this.service.getPackageManager();
            String tag = PackageScanner.TAG;
            // Only the value's app_pkg_name is used; the map key is not read. Cancellation is
            // checked once per stored package.
            for (Map.Entry<ContentValues, ContentValues> entry : this.store.getAllPackages().entrySet()) {
                if (this.cancelled.booleanValue()) {
                    break;
                }
                ContentValues key = entry.getKey();
                String storedPackageName = entry.getValue().getAsString("app_pkg_name");
                try {
                    // A NameNotFoundException here means the package is no longer installed, and
                    // this is the only way a stored row is removed in this first pass.
                    ApplicationInfo storedInfo = packageManager.getApplicationInfo(storedPackageName, 0);
                    new File(storedInfo.sourceDir).exists();
                } catch (PackageManager.NameNotFoundException e) {
                   this.store.removePackage(storedPackageName);
                }
            }
            Iterator<PackageInfo> it = packageManager.getInstalledPackages(0).iterator();
            String tag2 = PackageScanner.TAG;
            // Cancellation is checked before each package, so a cancelled scan stops between
            // packages.
            while (!this.cancelled.booleanValue() && it.hasNext()) {
                PackageInfo packageInfo = it.next();
                InputStream inputStream = null;
                try {
                    String packageName = packageInfo.packageName;
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
                    // flag 1 marks a system application
                    boolean isNative = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                    String label;
                    try {
                        // Any failure while loading the label falls back to the package name.
                        label = packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageInfo.packageName, 0)).toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                        label = packageInfo.packageName;
                    }
                    packageName = packageInfo.packageName;
                    String versionName = packageInfo.versionName;
                    int versionCode = packageInfo.versionCode;
                    // An empty or missing version name is replaced by the version code; for
                    // example, a null name with versionCode 42 is stored as "42".
                    if (versionName == null || "".equals(versionName)) {
                        versionName = "" + versionCode;
                    }
                    File file = new File(applicationInfo.sourceDir);
                    // -1 stays in both fields when the APK cannot be opened, and that row is then
                    // stored with timestamp and bundle_size of -1.
                    long timestamp = -1;
                    long bundleSize = -1;
                    boolean fileError;
                    try {
                        // Opening the stream comes first, so an unreadable APK sets fileError and
                        // skips both the code check and the hashing.
                        inputStream = new FileInputStream(file);
                        bundleSize = file.length();
                        timestamp = file.lastModified();
                        // The converted millisecond value is cut to whole seconds by integer
                        // division; for example, 1,700,000,123 becomes 1,700,000.
                        timestamp = TimeUtil.convertLocalTimestamp(timestamp) / 1000;
                        fileError = false;
                    } catch (Exception e) {
                        String tag3 = PackageScanner.TAG;
                        StringBuilder sb = new StringBuilder();
                        sb.append("Exeption acessing file : ");
                        sb.append(e.toString());
                        sb.toString();
                        fileError = true;
                    }
                    // A row is built only when the store reports that this name, timestamp and
                    // version code are not already up to date.
                    if (!this.store.isPackageUpToDate(packageName, timestamp, versionCode)) {
                        // The defaults are an empty hash, nocode 0, manual flags 0 and a null
                        // report_id; the later steps overwrite nocode and the hash where they
                        // apply.
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("app_pkg_name", packageName);
                        contentValues.put("timestamp", Long.valueOf(timestamp));
                        contentValues.put("app_version_name", versionName);
                        contentValues.put("app_version_code", Integer.valueOf(versionCode));
                        contentValues.put("bundle_size", Long.valueOf(bundleSize));
                        contentValues.put("app_sha1_sig", "");
                        contentValues.put("app_displayname", label);
                        contentValues.put("native", Integer.valueOf(isNative ? 1 : 0));
                        contentValues.put("nocode", Integer.valueOf(0));
                        contentValues.put("manual_upload", Integer.valueOf(0));
                        contentValues.put("manual_request", Integer.valueOf(0));
                        contentValues.putNull("report_id");
                        if (!fileError) {
                            String tag4 = PackageScanner.TAG;
                            StringBuilder sb2 = new StringBuilder();
                            sb2.append("check code : ");
                            sb2.append(packageName);
                            sb2.toString();
                            boolean noCode;
                            // containsCode reads from the stream opened above, which is why that
                            // stream is closed and the file reopened before hashing.
                            if (PackagesUtils.containsCode(inputStream)) {
                                String tag5 = PackageScanner.TAG;
                                StringBuilder sb3 = new StringBuilder();
                                sb3.append(packageName);
                                sb3.append(" : have binary");
                                sb3.append(timestamp);
                                sb3.append(" ");
                                sb3.append(versionName);
                                sb3.toString();
                                noCode = false;
                            } else {
                                String tag6 = PackageScanner.TAG;
                                StringBuilder sb4 = new StringBuilder();
                                sb4.append(packageName);
                                sb4.append(" : No binary");
                                sb4.append(timestamp);
                                sb4.append(" ");
                                sb4.append(versionName);
                                sb4.toString();
                                noCode = true;
                                contentValues.put("nocode", Integer.valueOf(1));
                            }
                            // Setting the field to null means a failed reopen leaves nothing stale
                            // for the finally block to close.
                            if (inputStream != null) {
                                inputStream.close();
                                inputStream = null;
                            }
                            // Reopen the APK to hash it from the start
                            inputStream = new FileInputStream(file);
                            MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
                            byte[] buffer = new byte[8192];
                            // The APK is read in 8 KB chunks and the cancel flag is checked before
                            // each read, so hashing a large APK stops soon after stop is called. A
                            // read result of -1 at end of file ends the loop.
                            while (!this.cancelled.booleanValue()) {
                                int read = inputStream.read(buffer);
                                if (read <= 0) {
                                    break;
                                }
                                messageDigest.update(buffer, 0, read);
                            }
                            // A cancelled read leaves a partial digest, so nothing is written for
                            // this package.
                            if (!this.cancelled.booleanValue()) {
                                String sha1 = HashUtil.convertToHex(messageDigest.digest());
                                contentValues.put("app_sha1_sig", sha1);
                                ContentValues findPackage = this.store.findPackage(packageName, versionName, versionCode, sha1);
                                // The full row replaces the old one when no stored match is found
                                // or the stored hash differs; the remove comes before the insert
                                // so an older row under this name is dropped. The broadcast and
                                // the report update happen only when the APK has code.
                                if (findPackage == null || !sha1.equals(findPackage.getAsString("app_sha1_sig"))) {
                                    this.store.removePackage(packageName);
                                    this.store.insertOrUpdatePackage(contentValues);
                                    if (!noCode)
                                        PackageScanner.this.notifyPackageListUpdated();
                                    ReportUpdater reportManager = this.service.getReportManager();
                                    if (reportManager != null && !noCode) {
                                        reportManager.startUpdateTask();
                                    }

                                } else {
                                    // The same hash is already stored, so only a row holding the
                                    // name and the new timestamp is passed to
                                    // insertOrUpdatePackage.
                                    ContentValues contentValues2 = new ContentValues();
                                    contentValues2.put("app_pkg_name", packageName);
                                    contentValues2.put("timestamp", Long.valueOf(timestamp));
                                    String tag7 = PackageScanner.TAG;
                                    StringBuilder sb6 = new StringBuilder();
                                    sb6.append("partial update : ");
                                    sb6.append(packageName);
                                    sb6.toString();
                                    this.store.insertOrUpdatePackage(contentValues2);
                                }
                            }
                        } else {
                            // The APK could not be read, so the row keeps an empty hash and -1
                            // size and timestamp. The broadcast and the report update always
                            // follow.
                            this.store.removePackage(packageName);
                            this.store.insertOrUpdatePackage(contentValues);
                            PackageScanner.this.notifyPackageListUpdated();
                            ReportUpdater reportManager = this.service.getReportManager();
                            if (reportManager != null) {
                                reportManager.startUpdateTask();
                            }
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    String tag8 = PackageScanner.TAG;
                    StringBuilder sb7 = new StringBuilder();
                    sb7.append("Could not add package: ");
                    sb7.append(e.toString());
                    sb7.toString();
                } catch (IOException e) {
                    String tag9 = PackageScanner.TAG;
                    StringBuilder sb8 = new StringBuilder();
                    sb8.append("Could not add package: ");
                    sb8.append(e.toString());
                    sb8.toString();
                } catch (NoSuchAlgorithmException e) {
                    String tag10 = PackageScanner.TAG;
                    StringBuilder sb9 = new StringBuilder();
                    sb9.append("Could not add package: ");
                    sb9.append(e.toString());
                    sb9.toString();
                } finally {
                    // This closes whichever stream is still open, whether the package finished,
                    // was cancelled or threw.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
            // A scan that runs to the end sends one final broadcast on top of any sent per
            // package. A cancelled scan sends none here.
            if (!this.cancelled.booleanValue()) {
                PackageScanner.this.notifyPackageListUpdated();
            }
        }
    }
}

/*
 * Runs the reporting job end to end. It installs a fake APK in Robolectric's package manager,
 * fires the full-update broadcast and starts the service from the intent that broadcast produced.
 * It then polls the files the local server process writes into a temporary store for each step:
 * the getReport request, the binary upload and finally the stored, announced report. The server
 * runs as a child JVM from startServer and is destroyed in the finally block whatever the outcome.
 */
package net.jalvalix.api.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.jalvalix.api.Report;
import net.jalvalix.api.utils.HashUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * A full-update broadcast reaches BootReceiver, and the service scans the installed packages and reports the one
 * installed here to the stand-in server (stubs/jalvalix-server, run as a child JVM): getReport, binary upload,
 * then the report on the next pass.
 * Needs -Djalvalix.certDir (make-certs.sh output, whose client files are also in the assets) and a hosts
 * file mapping backend.example to loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportingJobTest {

	/**
	 * The started service is asserted to carry this same action.
	 */
	private static final String FULL_UPDATE = "net.jalvalix.api.service.action.PERFORM_FULL_UPDATE";

	@Test
	public void installedPackageIsReportedToTheServer() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Properties config = new Properties();
		try (InputStream in = app.getAssets().open("jalvalix_config.xml")) {
			config.loadFromXML(in);
		}
		// Takes the port from the app's own SERVER_ADDR so the server listens where the service
		// connects; "backend.example:9443" would give "9443".
		String port = config.getProperty("SERVER_ADDR").split(":")[1];
		Path store = Files.createTempDirectory("jalvalix-store");
		Process server = startServer(port, store);
		try {
			File apk = File.createTempFile("scanned", ".apk");
			// A one-entry zip gives the package a real file whose SHA-1 the requests can be
			// checked against.
			try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
				zip.putNextEntry(new ZipEntry("classes.dex"));
				zip.write("dex\n035\0 code".getBytes("ISO-8859-1"));
			}
			PackageInfo info = new PackageInfo();
			info.packageName = "org.sample.scanned";
			info.versionName = "1.2";
			info.versionCode = 12;
			// sourceDir ties the installed package to the temp APK whose hash the assertions below
			// expect.
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = info.packageName;
			info.applicationInfo.sourceDir = apk.getPath();
			shadowOf(app.getPackageManager()).installPackage(info);

			// Robolectric drops the data scheme of manifest filters, so PACKAGE_ADDED (package: data) can't reach
			// the receiver here; the full-update broadcast takes the same way to the service.
			app.sendBroadcast(new Intent(FULL_UPDATE));
			// Idling the main looper delivers the broadcast, so the receiver has started the
			// service before getNextStartedService is read.
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(app).getNextStartedService();
			assertEquals(FULL_UPDATE, started.getAction());
			// Builds the real service from the captured intent and runs create and then
			// onStartCommand with start id 1, which begins the scan.
			ServiceController<JalvalixAPIService> service =
					Robolectric.buildService(JalvalixAPIService.class, started).create().startCommand(0, 1);

			String sha1;
			try (InputStream in = new FileInputStream(apk)) {
				sha1 = HashUtil.convertToHex(HashUtil.sha1(in));
			}
			NSDictionary request = await(() -> {
				// Looks through the store's request plists and returns the getReport one for this
				// package, or null to keep waiting.
				for (File f : store.toFile().listFiles((d, n) -> n.endsWith("api_request.plist"))) {
					NSDictionary d = (NSDictionary) PropertyListParser.parse(f);
					if ("getReport".equals(d.objectForKey("RequestType").toString())
							&& info.packageName.equals(d.objectForKey("app_pkg_name").toString())) {
						return d;
					}
				}
				return null;
			});
			assertEquals(sha1, request.objectForKey("app_sha1_sig").toString());
			assertEquals("12", request.objectForKey("app_version_code").toString());
			assertTrue(request.objectForKey("udid").toString().startsWith("android:"));

			// The server answered 201, so the service uploads the repacked APK.
			Properties upload = await(() -> {
				for (File f : store.toFile().listFiles((d, n) -> n.endsWith("api_upload.properties"))) {
					Properties p = new Properties();
					try (InputStream in = new FileInputStream(f)) {
						p.load(in);
					}
					if ("bin".equals(p.getProperty("type")) && info.packageName.equals(p.getProperty("app_pkg_name"))) {
						return p;
					}
				}
				return null;
			});
			assertEquals(sha1, upload.getProperty("app_sha1_sig"));

			// Half an hour on, the next pass asks again and gets the report: the app keeps it and announces it.
			List<Intent> announced = new ArrayList<>();
			LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					announced.add(intent);
				}
			}, new IntentFilter(JalvalixAPIService.ACTION_NEW_REPORT_AVAILABLE));
			// Dropping LAST_POLICY_REPORT_UPDATE lets this policy pass run now instead of half an
			// hour later.
			app.getSharedPreferences(JalvalixAPIService.PREF_FILE_NAME, Context.MODE_PRIVATE).edit().remove("LAST_POLICY_REPORT_UPDATE").commit();
			service.get().onStartCommand(new Intent("net.jalvalix.api.service.action.ACTION_PERFORM_POLICY_UPDATE"), 0, 2);
			Intent news = await(() -> {
				// The local broadcast is delivered on the main looper, so each poll idles it
				// before checking.
				shadowOf(Looper.getMainLooper()).idle();
				return announced.isEmpty() ? null : announced.get(0);
			});
			assertEquals(info.packageName, news.getStringExtra("app_pkg_name"));
			assertEquals(12, news.getIntExtra("app_version_code", 0));
			assertEquals(sha1, news.getStringExtra("app_sha1_sig"));
			Report report = JalvalixAPIReportDB.getInstance(app).getReport(info.packageName, 12);
			// The stored report's id must end with the application id that the upload recorded and
			// an sv of 1.
			assertTrue(report.getReportId().getExportedString().endsWith("--" + upload.getProperty("application_id") + "--1"));
			service.destroy();
		} finally {
			server.destroy();
		}
	}

	private static Process startServer(String port, Path store) throws Exception {
		// Under Surefire the test class path is in surefire.test.class.path; otherwise
		// java.class.path is used, so the child JVM can load the server class.
		String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		// Also passes the address backend.example resolves to, which the hosts file has to map to
		// loopback.
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classPath,
				"stubs.jalvalix.JalvalixServer", System.getProperty("jalvalix.certDir"), port, store.toString(),
				InetAddress.getByName("backend.example").getHostAddress())
				.redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
		// Blocks until the server prints its first line; anything other than "listening on",
		// including null when the process exits, fails with that line.
		String line = out.readLine();
		assertTrue("stand-in server: " + line, line != null && line.startsWith("listening on"));
		// Keeps reading the merged output on a daemon thread so the child never stalls on a full
		// pipe.
		Thread drain = new Thread(() -> out.lines().forEach(l -> System.out.println("[jalvalix-server] " + l)));
		drain.setDaemon(true);
		drain.start();
		return server;
	}

	private static <T> T await(Callable<T> check) throws Exception {
		// Polls up to 600 times with 100 ms between tries, about a minute, and returns the first
		// non-null result.
		for (int i = 0; i < 600; i++) {
			T value = check.call();
			if (value != null) {
				return value;
			}
			Thread.sleep(100);
		}
		// assertNotNull on null always fails with the timeout message, so the return after it is
		// never reached.
		assertNotNull("not seen within a minute", null);
		return null;
	}
}

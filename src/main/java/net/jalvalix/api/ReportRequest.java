package net.jalvalix.api;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.jalvalix.api.utils.HashUtil;
import net.jalvalix.api.utils.PackagesUtils;
import net.jalvalix.api.utils.TimeUtil;

/**
 * Builds the getReport request for one installed package, identified by name, version and SHA-1 of
 * its APK.
 */
public final class ReportRequest extends Request {

	private static final String TAG = "ReportRequest";

	/**
	 * Maps the HTTP status of a getReport response to a message; 201, 202 and 206 carry report
	 * states, not errors.
	 */
	private static final Map<Integer, String> RESPONSE_MESSAGES;
	static {
		Map<Integer, String> responseMessages = new HashMap<Integer, String>();
		responseMessages.put(HttpURLConnection.HTTP_OK, "OK");
		responseMessages.put(HttpURLConnection.HTTP_CREATED,
				"Unknow application, need to upload it");
		responseMessages.put(HttpURLConnection.HTTP_ACCEPTED, "Analyse in progress");
		responseMessages.put(HttpURLConnection.HTTP_PARTIAL, "Report up to date");
		responseMessages.put(HttpURLConnection.HTTP_FORBIDDEN, "Forbidden");
		responseMessages.put(HttpURLConnection.HTTP_NOT_FOUND, "Not found");
		responseMessages.put(HttpURLConnection.HTTP_INTERNAL_ERROR, "Server Error");
		RESPONSE_MESSAGES = Collections.unmodifiableMap(responseMessages);
	}

	private PackageInfo packageInfo;
	private String packageName;
	private String versionName;
	private int versionCode;
	private String sha1Sig;
	private long timestamp;
	private String appLabel;
	private String scannerVersion;
	private PackagesUtils packagesUtils;
	private Context context;
	private String language;
	private String appLabelEn;
	private String lastScanId;
	private String lastPolicyId;
	private ReportId reportId;
	private long apkSize;
	private String apkPath;

	private int applicationId;

	/**
	 * Prepares a request to get the analysis report for the packageInfo. The SHA-1 signature and
	 * the timestamp are computed from the application's APK.
	 * 
	 * @param context
	 *            The context of the application.
	 * @param packageInfo
	 *            The packageInfo of the application to analyze.
	 * @param reportId
	 *            The identifiers of the last known report. Can be null.
	 * @throws net.jalvalix.api.ReportRequest.BinaryReadException
	 *             if the APK can't be read
	 */
	public ReportRequest(Context context, PackageInfo packageInfo, ReportId reportId) 
			throws BinaryReadException {
	
		this.packageInfo = packageInfo;

		this.packageName = packageInfo.packageName;
		this.versionName = packageInfo.versionName;
		this.versionCode = packageInfo.versionCode;
		this.sha1Sig = "";

		this.context = context;

		this.apkPath = packageInfo.applicationInfo.sourceDir;
		// On any failure, loadFileInfo sets timestamp to -1 and sha1Sig to "", which the check
		// below turns into BinaryReadException.
		loadFileInfo();

		if (this.timestamp < 0
				|| this.sha1Sig == null || "".equals(this.sha1Sig)) {
			throw new BinaryReadException("Package not readable");
		}

		// Get the application label in default lang and english
		this.packagesUtils = PackagesUtils.getInstance(context);
		this.appLabel = packagesUtils.getAppLabel(packageName);
		this.appLabelEn = packagesUtils.getAppLabel(packageName, "en");

		// Device default language, sent as lng_def; it is not taken from the context.
		this.language = Locale.getDefault().getLanguage();

		// applicationId is set to illegal value: to be set later
		this.applicationId = -1;

		// With a null reportId, lastScanId and lastPolicyId stay null and the lastKnownReport keys
		// are left out of the body.
		if (reportId != null) {
			this.lastPolicyId = reportId.getLast_policy_id();
			this.lastScanId = reportId.getLast_scan_id();
			this.scannerVersion = reportId.getScanner_version();
			this.reportId = reportId; // Keep the reference to the ID used to
										// generate this report
		}
	}

	/**
	 * Prepares a request for packageInfo with custom packageName, versionName, versionCode,
	 * sha1Sig and timestamp values. The APK itself is not read.
	 * 
	 * @throws BinaryReadException
	 *             if the timestamp is negative or sha1Sig is null or empty
	 */
	protected ReportRequest(Context context, PackageInfo packageInfo, String packageName,
			String versionName, int versionCode, String sha1Sig, long timestamp, ReportId reportId)
			throws BinaryReadException {

		this.packageInfo = packageInfo;
		this.packageName = packageName;
		this.versionName = versionName;
		this.versionCode = versionCode;
		this.sha1Sig = sha1Sig;
		this.timestamp = timestamp;

		this.context = context;

		// Same rule as the public constructor, applied here to the caller's values.
		if (this.timestamp < 0 
				|| this.sha1Sig == null || "".equals(this.sha1Sig)) {
			throw new BinaryReadException("Package not readable");
		}

		// Get the application label in default lang and english
		this.packagesUtils = PackagesUtils.getInstance(context);
		this.appLabel = packagesUtils.getAppLabel(packageName);
		this.appLabelEn = packagesUtils.getAppLabel(packageName, "en");

		this.language = Locale.getDefault().getLanguage();

		// applicationId is set to illegal value: to be set later
		this.applicationId = -1;

		if (reportId != null) {
			this.lastPolicyId = reportId.getLast_policy_id();
			this.lastScanId = reportId.getLast_scan_id();
			this.scannerVersion = reportId.getScanner_version();
			this.reportId = reportId; // Keep the reference to the ID used to
										// generate this report
		}
	}

	/**
	 * Codes not in the table, including the initial -1, give "Error code : N".
	 */
	public String getErrorDescription() {
		String value = RESPONSE_MESSAGES.get(responseCode);
		if (value == null) {
			value = "Error code : " + responseCode;
		}
		return value;
	}

	/**
	 * -1 until setApplicationId is called.
	 */
	protected int getApplicationId() {
		return applicationId;
	}

	protected void setApplicationId(int applicationId) {
		this.applicationId = applicationId;
	}

	/**
	 * Results are passed back only through the apkSize, timestamp and sha1Sig fields.
	 */
	private void loadFileInfo() {

		File file = new File(apkPath);
		if ((apkPath == null) || "".equals(apkPath)) {
			timestamp = -1;
			sha1Sig = "";
			return;
		}
		if (!file.exists()) {
			sha1Sig = "";
			timestamp = -1;
			return;
		}

		InputStream input = null;

		try {
			input = new FileInputStream(file);
			apkSize = file.length();
			timestamp = file.lastModified();
            // The converted milliseconds become seconds, e.g. 1500000000123 gives 1500000000.
            timestamp = TimeUtil.convertLocalTimestamp(timestamp)/1000;
			// Hex of the SHA-1 over the whole APK.
			sha1Sig = HashUtil.convertToHex(HashUtil.sha1(input));
		} catch (Exception e) {
			String error = "APK not readable, no timestamp, no2 hash : " + e.toString();
			// Both failure markers are reset together, so the constructor rejects the package.
			sha1Sig = "";
			timestamp = -1;
		}

		finally {
			// The stream is closed whether or not hashing succeeded; a close failure is only
			// printed.
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * XML property list body of the getReport call.
	 */
	protected String getMessageBody() {

		NSDictionary body = new NSDictionary();
		body.put("udid", new NSString(UdidProvider.getInstance(ApiCtl.ctx).getUdid()));
		body.put("RequestType", new NSString("getReport"));
		body.put("app_pkg_name", new NSString(packageName));
		body.put("app_version_name", new NSString(versionName));
		body.put("app_version_code", new NSNumber(versionCode));
		body.put("app_sha1_sig", new NSString(sha1Sig));
		body.put("app_displayname_en", new NSString(appLabelEn));
		body.put("app_displayname_def", new NSString(appLabel));
		// The last known report keys are sent only when a ReportId was given.
		if (lastScanId != null)
			body.put("lastKnownReportScanDate", new NSString(lastScanId));
		if (lastPolicyId != null)
			body.put("lastKnownReportPolicyDate", new NSString(lastPolicyId));
		body.put("lng_def", new NSString(language));
		body.put("myApp", new NSNumber(1));
		body.put("OS_TYPE", OS_TYPE);

		return body.toXMLPropertyList();
	}

	protected String getApp_pkg_name() {
		return packageName;
	}

	protected int getApp_version_code() {
		return versionCode;
	}

	protected String getApp_version_name() {
		return versionName;
	}

	protected String getApk_path() {
		return apkPath;
	}

	protected long getTimestamp() {
		return timestamp;
	}

	protected ReportId getReportId() {
		return reportId;
	}

	protected String getApp_sha1_sig() {
		return sha1Sig;
	}

	public final class BinaryReadException extends Exception {
		public BinaryReadException(String string) {
			super(string);
		}
	}
}

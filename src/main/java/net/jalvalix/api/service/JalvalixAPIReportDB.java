/*
 * Gives process-wide access to stored reports on top of ReportDatabase. getInstance creates one
 * shared instance that holds one ReportDatabase reference. destroyInstance gives that reference
 * back and clears the instance, so the next getInstance acquires a reference again.
 * getReport(ReportRequest) looks up the requested package and records the outcome in the request
 * as an HTTP-style response code. The other two lookups pass straight through to the database.
 */
package net.jalvalix.api.service;

import android.content.ContentValues;
import android.content.Context;

import java.net.HttpURLConnection;
import java.util.Map;

import net.jalvalix.api.Report;
import net.jalvalix.api.ReportFactory;
import net.jalvalix.api.ReportId;
import net.jalvalix.api.ReportRequest;

public final class JalvalixAPIReportDB {

	public static final String TAG = "JalvalixAPIReportDB";

	private ReportDatabase database;
	private static JalvalixAPIReportDB instance;
	
	
	/**
	 * Bit flags for getAllApplicationsWithReports that can be combined with OR, e.g.
	 * FLAG_INCLUDE_NATIVE | FLAG_ONLY_WITH_REPORT = 0x3; the database decides what they select.
	 */
	public final static int FLAG_INCLUDE_NATIVE=0x1;
	public final static int FLAG_ONLY_WITH_REPORT=0x2;

	private JalvalixAPIReportDB(Context context) {
		this.database = ReportDatabase.getInstance(context);

		ReportDatabase.acquire();

	}

	public static synchronized void destroyInstance() {
		if (null != instance) {
			instance.closeDatabase();
			instance = null;
		}
	}

	public static synchronized JalvalixAPIReportDB getInstance(Context context) {
		if (null == instance) {
			instance = new JalvalixAPIReportDB(context);
		}
		return instance;

	}

	public Report getReport(ReportRequest request) {
		// response codes: 200 report found, 202 no report available, 206 report not updated
		int res = -1;
		Report report = null;
		ContentValues key = ReportFactory.getKeyFromRequest(request);

		String app_pkg_name = key.getAsString("app_pkg_name");
		String app_vn = key.getAsString("app_version_name");
		int app_vc = key.getAsInteger("app_version_code");

		String s = key.getAsString("app_sha1_sig");

		String requestMessage = "getReport :" + key.toString();

		ContentValues map = database.findPackage(app_pkg_name, app_vn, app_vc, s);

		ReportId reqReportId = ReportFactory.getReqReportId(request);
		String reportIdMessage = "req report_id : "
				+ (reqReportId != null ? reqReportId.getExportedString() : null);
		if (null != map) {
			String dbReportId = map.getAsString("report_id");
			if (null != dbReportId) {
				// A matching report id gives 206 and no report is loaded, so null is returned. If
				// the stored id cannot be parsed, dbReportIdOb stays null, and null is what
				// reqReportId is compared with.
				if ((null != reqReportId)) {

					ReportId dbReportIdOb = null;
					try {
						dbReportIdOb = new ReportId(dbReportId);
					} catch (ReportId.ExportedStringParseException e) {
						e.printStackTrace();
					}
					if (reqReportId.equals(dbReportIdOb)) {
						res = HttpURLConnection.HTTP_PARTIAL;
					}

				}

				if (res != HttpURLConnection.HTTP_PARTIAL) {
					report = database.getReport(key.getAsString("app_pkg_name"),
							key.getAsString("app_version_name"),
							key.getAsInteger("app_version_code"),
							key.getAsString("app_sha1_sig"));

					if (null != report) {
						res = HttpURLConnection.HTTP_OK;
					} else {
						res = HttpURLConnection.HTTP_ACCEPTED;
					}
				}

			} else {
				res = HttpURLConnection.HTTP_ACCEPTED;

			}
		}

		ReportFactory.setReqResponseCode(request, res);
		String resultMessage = "res : " + res;

		return report;
	}

	public Report getReport(String app_pkg_name, int app_vc) {
		
		return database.getReportByVersionCode(app_pkg_name, app_vc);
	}
	
	public Map<JalvalixApplication, Report> getAllApplicationsWithReports(int flags) {

		
		return database.getApplicationReports(flags);
	}

	private void closeDatabase() {
		ReportDatabase.release();
	}
}

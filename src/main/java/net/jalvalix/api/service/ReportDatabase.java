/*
 * Keeps per-package records and their analysis reports in a SQLite database, shared process-wide
 * as one instance with a reference count. Callers use getInstance, pair acquire with release, and
 * the last release closes the database. Package rows in PACKAGES point at a report through
 * report_id. saveReport replaces a package's rule and action rows inside one transaction, and
 * loadReport joins them back into a Report. Lookups first get the report id through findPackage or
 * findPackageByVersionCode, and the listing methods build key and value ContentValues pairs
 * through queryTable, which drops rows flagged nocode.
 */
package net.jalvalix.api.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import net.jalvalix.api.Report;
import net.jalvalix.api.ReportFactory;
import net.jalvalix.api.ReportId;
import net.jalvalix.api.ReportId.ExportedStringParseException;
import net.jalvalix.api.RuleMatchDetails;
import net.jalvalix.api.RuleMatchDetails.MatchAction;
import net.jalvalix.api.RuleMatchDetails.MatchLevel;

/**
 * Singleton database access class to store/get all package datas
 */
final class ReportDatabase {

	// also used as the lock guarding the reference count
	private static final String TAG = "c";
	
	/**
	 * Created lazily by getInstance and cleared by destroyInstance, so after the last release the
	 * next getInstance opens a fresh database.
	 */
	private static ReportDatabase instance  = null;
	/**
	 * Counts outstanding acquire calls. It is kept apart from getInstance, so a caller that never
	 * calls acquire does not keep the database open.
	 */
	private static int 			  refCount  = 0;
	
	public static synchronized ReportDatabase getInstance(Context context) {
		if(instance == null)
			instance = new ReportDatabase(context);
		
		return instance;
	}
	
	/**
	 * Each acquire must be matched by one release. For example, two acquires and one release leave
	 * the database open, and the second release closes it.
	 */
	public static void acquire() {
		synchronized (TAG) {
			refCount++;
		}
	}

	public static void release() {
		synchronized (TAG) {
			refCount--;
			
			if(refCount <= 0){
				destroyInstance();
				refCount = 0; //security
			}
		}
	}
	
	/**
	 * Synchronized on the class, the same lock getInstance uses, so closing the instance and
	 * creating it never interleave.
	 */
	private static synchronized void destroyInstance() {
		if(instance != null) {
			instance.closeDatabase();
			instance = null;
		}
	}
	
	private SQLiteDatabase	   database = null;
	private ReportDatabaseHelper  helper   = null;
	
	private Context			   context  = null;
	
	/**
	 * Opens a writable database right away, which lets the helper create the schema on first use.
	 * Every later method assumes database is open.
	 */
	private ReportDatabase(Context context){
		helper  = new ReportDatabaseHelper(context);
		this.context = context;
		
		openDatabase();
	}
	
	private void openDatabase() {
		if(helper != null)
			database = helper.getWritableDatabase();
	}
	
	private void closeDatabase() {
		database.close();
	}	
	
	/**
	 * Insert if new or update an existing package
	 */
	public long insertOrUpdatePackage(ContentValues aCv){
		// Holds the number of updated rows when a row already existed, the new row id after an
		// insert, and -1 if the insert fails or anything throws.
		long result = -1;
		try {
			new StringBuilder("insertOrUpdatePkg debut try : ").append(aCv.getAsString("app_pkg_name"));
			
			// Concatenating "" turns a null name into the text "null" instead of passing null as
			// the bind argument.
			String[] args = new String[]{ aCv.getAsString("app_pkg_name") + "" };
			result  	  = database.update("PACKAGES", aCv, "app_pkg_name = ?", args);
			
			// No row with that package name was changed, so the values go in as a new row. Since
			// app_pkg_name is the primary key, there is at most one row to update.
			if(result < 1){
				result = database.insert("PACKAGES", null, aCv);
				new StringBuilder("insert one package : ").append(aCv.getAsString("app_pkg_name"));
			}
			else {
				new StringBuilder("update one package : ").append(aCv.getAsString("app_pkg_name"));	
			}
			
			new StringBuilder("insertOrUpdatePkg before populate : ").append(aCv.getAsString("app_pkg_name"));	
		} catch (Exception e) {
			new StringBuilder("insertOrUpdatePkg exp : ").append(aCv.getAsString("app_pkg_name"));
			e.printStackTrace();
		}

		return result;
	}
	
	
	/**
	 * Update ConentValues number application informations
	 * The app_pkg_name, the app_sha1_sig, the app_version_name and the app_version_code must not change !!!!
	 * 
	 * @param cv, contains the informations to update
	 * @return number of rows affected
	 */
	public long updatePackageFromKey(ContentValues cv){
		// Matches on all four identity columns, so a stored row with a different version or
		// signature is left untouched and 0 is returned. The same four values are also written
		// back from cv.
		long rowsUpdated = database.update("PACKAGES", cv, "app_pkg_name = ? AND app_sha1_sig = ? AND app_version_name = ? AND app_version_code = ?", new String[] { 
				cv.getAsString("app_pkg_name"),
				cv.getAsString("app_sha1_sig"),
				cv.getAsString("app_version_name"),
				cv.getAsString("app_version_code") } );
		if(rowsUpdated > 0)
			new StringBuilder("updatePkgFromKey : ").append(cv.toString());
		return rowsUpdated;
	}
	
	/**
	 * Store the matching rules and actions of a report for the given package
	 * @return 1 on success, -1 if the package is unknown or an insert failed
	 */
	public long saveReport(Report report, String app_pkg_name, String app_version_name, int app_version_code, String app_sha1_sig) {
		long result = -1;
		// Everything below commits together. The early returns leave the transaction unmarked, so
		// endTransaction rolls back any deletes and inserts already done.
		database.beginTransaction();
		try {
			//Check if the package exists and get one ContentValues
			ContentValues cv = findPackage(app_pkg_name, app_version_name, app_version_code, app_sha1_sig);
			new StringBuilder(app_pkg_name).append(" ").append(app_version_name).append(" ").append(app_version_code).append(" ").append(app_sha1_sig);  
			if(cv == null)
				return result;
			
			String reportId = cv.getAsString("report_id");
			
			// Rules of the report the package pointed to before are removed, and with foreign keys
			// on, their action rows go by cascade.
			if(reportId != null){
				new StringBuilder("delete : ").append(reportId);
				database.delete("report_matching_rules", "report_id = ?", new String[] { reportId });
			}
		
			reportId = report.getReportId().getExportedString();
			
			//Delete anyway the old report corresponding to the same id
			database.delete("report_matching_rules", "report_id = ?", new String[] { reportId });
			database.delete("report_matching_rule_actions", "report_id = ?", new String[] { reportId });
			
			//update content values with report id and request code
			cv.put("report_id", reportId);
			cv.put("last_request_code", 200);
			
			new StringBuilder("report_id : ").append(report.getReportId().getExportedString());
			
			// The package row must carry the new report_id before the rule inserts, because
			// report_matching_rules.report_id references PACKAGES.report_id and the helper turns
			// foreign key checks on.
			updatePackageFromKey(cv);

			// for each conflicted rule...
			List<Report.Rule> conflictedRules = report.getConflictedRules();
			// Each conflicted rule gets one row with its highest match level, then one action row
			// per entry of its action map. A rule with an empty map gets only the rule row.
			for (int i = 0; i < conflictedRules.size(); i++) {
				Report.Rule rule = conflictedRules.get(i);
				RuleMatchDetails rmd = report.getRuleMatchingValues(rule);

				ContentValues matchingRuleCv = new ContentValues();
				matchingRuleCv.put("report_id", reportId);
				matchingRuleCv.put("rule", rule.toString());
				matchingRuleCv.put("match_value", rmd.getMaxMatchLevel() .getValue());
				
				new StringBuilder("matchingRuleCv : ").append(matchingRuleCv.toString());
				
				result = database.insert("report_matching_rules", null, matchingRuleCv);
				// SQLiteDatabase.insert reports failure as -1, which is returned as is while the
				// transaction rolls back.
				if (result == -1)
					return result;

				// feed the actions table
				Map<MatchAction, MatchLevel> map = rmd.getMatchActions();
				for (Map.Entry<MatchAction, MatchLevel> entry : map.entrySet()) {
					ContentValues matchingRuleActionCv = new ContentValues();
					matchingRuleActionCv.put("report_id", reportId);
					matchingRuleActionCv.put("rule", rule.toString());
					matchingRuleActionCv.put("action", entry.getKey().toString());
					matchingRuleActionCv.put("match_value", entry.getValue().getValue());

					new StringBuilder("matchingRuleACTIONCv : ").append(matchingRuleActionCv.toString());
					
					result = database.insert("report_matching_rule_actions", null, matchingRuleActionCv);
					if (result == -1)
						return result;
				}
			}

			database.setTransactionSuccessful();
			result = 1;
		} finally {
			database.endTransaction();
		}

		return result;
	}
	
	
	/**
	 * Get info about a package if it is stored in the database
	 */
	public ContentValues findPackage(String app_pkg_name,
			String app_version_name, int app_version_code, String app_sha1_sig) {
		ContentValues result = null;
		// app_pkg_name is the primary key, so at most one row can match and only the first is
		// read. The version code is bound as text because selection arguments are strings.
		Cursor c = database.query(
				"PACKAGES",
				null,
				"app_pkg_name = ? and app_version_name = ? and app_version_code = ? and app_sha1_sig = ?",
				new String[] { app_pkg_name, app_version_name, String.valueOf(app_version_code), app_sha1_sig },
				null, null, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
	
				// Key columns come from the arguments and the rest from the row, except
				// manual_request, icon_upload and last_request_code, so saveReport can pass this
				// straight to updatePackageFromKey.
				result = new ContentValues();
	
				result.put("app_pkg_name", app_pkg_name);
				result.put("app_version_name", app_version_name);
				result.put("app_version_code", app_version_code);
				result.put("app_sha1_sig", app_sha1_sig);
	
				result.put("app_displayname", c.getString(c.getColumnIndex("app_displayname")));
				result.put("report_id", c.getString(c.getColumnIndex("report_id")));
				result.put("bundle_size", c.getInt(c.getColumnIndex("bundle_size")));
				result.put("timestamp", c.getLong(c.getColumnIndex("timestamp")));
				result.put("native", c.getInt(c.getColumnIndex("native")));
				result.put("nocode", c.getInt(c.getColumnIndex("nocode")));
				result.put("manual_upload", c.getInt(c.getColumnIndex("manual_upload")));
			}
			c.close();
		}
	
		return result;
		
	}
	
	
	/**
	 * Get info about a package if it is stored in the database
	 */
	public ContentValues findPackageByVersionCode(String app_pkg_name, int app_version_code) {
		ContentValues result = null;
		// Ignores version name and signature, so the stored row for the package matches whenever
		// its version code is equal.
		Cursor c = database.query(
				"PACKAGES",
				null,
				"app_pkg_name = ? and app_version_code = ?",
				new String[] { app_pkg_name, String.valueOf(app_version_code)},
				null, null, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
	
				result = new ContentValues();
	
				result.put("app_pkg_name", app_pkg_name);
				result.put("app_version_code", app_version_code);
				result.put("app_version_name", c.getString(c.getColumnIndex("app_version_name")));
				result.put("app_sha1_sig", c.getString(c.getColumnIndex("app_sha1_sig")));
				
				result.put("app_displayname", c.getString(c.getColumnIndex("app_displayname")));
				result.put("report_id", c.getString(c.getColumnIndex("report_id")));
				result.put("bundle_size", c.getInt(c.getColumnIndex("bundle_size")));
				result.put("timestamp", c.getInt(c.getColumnIndex("timestamp")));
				result.put("native", c.getInt(c.getColumnIndex("native")));
				result.put("nocode", c.getInt(c.getColumnIndex("nocode")));
				result.put("manual_upload", c.getInt(c.getColumnIndex("manual_upload")));
			}
			c.close();
		}
	
		return result;
		
	}
	
	
	/**
	 * 
	 * @return the Report object
	 */
	public Report getReport(String app_pkg_name, String app_version_name, int app_version_code, String app_sha1_sig) {
		// Wrapping both lookups in one transaction makes the package row and its rules read as one
		// state. Nothing is written, so ending without setTransactionSuccessful only closes the
		// read.
		database.beginTransaction();
		try {
			ContentValues cv = findPackage(app_pkg_name, app_version_name, app_version_code, app_sha1_sig);
			if(cv == null)
				return null;
			
			String reportId = cv.getAsString("report_id");
			// A package stored without a saved report gives null, the same as an unknown package.
			if(reportId == null)
				return null;
			
			return loadReport(reportId);
		} finally {
			database.endTransaction();
		}

	}


	/**
	 * Get a report using an application version code as search parameter
	 */
	public Report getReportByVersionCode(String appPkgName, int versionCode) {
		// Same flow as getReport, but the package is found through findPackageByVersionCode.
		database.beginTransaction();

		try {
			ContentValues cv = findPackageByVersionCode(appPkgName, versionCode);
			if(cv == null)
				return null;
				
			String reportId = cv.getAsString("report_id");
			if(reportId == null)
				return null;
			
			return loadReport(reportId);
		} finally {
			database.endTransaction();
		}
	}

	
	/**
	 * Rebuilds a Report from the two rule tables. Returns null if the cursor is null or the stored
	 * id cannot be parsed into a ReportId.
	 */
	private Report loadReport(String reportId) {
		// get all rules and all actions
		String sql = "SELECT r.*, d.action, d.match_value as action_match_value"
				+ " FROM report_matching_rules as r"
				+ " left outer join report_matching_rule_actions as d on r.report_id = d.report_id and r.rule = d.rule"
				+ " where r.report_id = ?" + " order by r.rule, d.action";

		// Report-wide level: the highest rule match_value seen, starting at 0.
		int repMatchLevel = 0;
		// The left outer join gives one row per rule and action, or a single row with a null
		// action for a rule without actions. Ordering by rule keeps each rule's rows together so
		// the loop can group them, and the action's level is renamed action_match_value so it does
		// not clash with the rule's match_value.
		Cursor c = database.rawQuery(sql, new String[] { reportId });
		if (c == null) {
			return null;
		}
		String lastRule = null; // only to detect rule change
		Map<Report.Rule, RuleMatchDetails> rules = new HashMap<Report.Rule, RuleMatchDetails>();
		int ruleMatchLevel = -1;
		Map<MatchAction, MatchLevel> actions = null;

		// Example: rows (A, x, 2), (A, y, 2), (B, null, 3) give rule A with actions x and y at
		// level 2, rule B with no actions at level 3, and a report level of 3.
		while (c.moveToNext()) {
			int matchLevel = c.getInt(c.getColumnIndex("match_value"));
			String r = c.getString(c.getColumnIndex("rule"));
			if (matchLevel > repMatchLevel)
				repMatchLevel = matchLevel;

			// rule change
			if (!r.equals(lastRule)) {
				// A rule is stored only once its last row has passed, that is when a different
				// rule name appears or after the loop ends.
				if (lastRule != null && actions != null) {
					// save last rule
					RuleMatchDetails rmd = ReportFactory.buildReportDetails(actions, ruleMatchLevel);

					// Relies on the stored rule text being accepted by Report.Rule.valueOf, which
					// reads back the rule.toString() written by saveReport.
					rules.put(Report.Rule.valueOf(lastRule), rmd);
				}
				// init new rule
				actions = new HashMap<MatchAction, MatchLevel>();
				lastRule = r;
				// The rule's level comes from its first row. All rows of one rule share it, since
				// it comes from the rules table.
				ruleMatchLevel = matchLevel;
			}

			// add new action
			if (c.isNull(c.getColumnIndex("action")) == false) {
				int actionMatchLevel = c.getInt(c.getColumnIndex("action_match_value"));
				actions.put(ReportFactory.stringToMatchAction(c.getString(c.getColumnIndex("action"))),
						 ReportFactory.intToMatchLevel(actionMatchLevel));
			}
		}
		// record last rule
		if (lastRule != null && actions != null) {
			// Stores the final group, which the rule-change test inside the loop never reaches.
			RuleMatchDetails rmd = ReportFactory.buildReportDetails(actions, ruleMatchLevel);

			rules.put(Report.Rule.valueOf(lastRule), rmd);
		}

		c.close();

		try {
			// The stored id must parse back into a ReportId. If it cannot, the error is printed
			// and null returned.
			return ReportFactory.buildReport(rules, repMatchLevel, new ReportId(reportId));
		} catch (ExportedStringParseException e1) {
			e1.printStackTrace();
			return null;
		}
	}

	/**
	 * @param filter bit 1 includes native packages, bit 2 keeps only packages having a report
	 */
	public Map<JalvalixApplication, Report> getApplicationReports(int filter){
		Map<JalvalixApplication, Report> listApplication = new HashMap<JalvalixApplication, Report>();
		
		// By default only rows with native = 0 are listed. The include-native flag removes the
		// where clause entirely.
		String whereClause  = "native = ?";
		String args[]	    = new String[] { Integer.toString(0) };
		boolean onlyWithReport	= false;
		
		if( (filter & JalvalixAPIReportDB.FLAG_INCLUDE_NATIVE) == JalvalixAPIReportDB.FLAG_INCLUDE_NATIVE){
			whereClause = null;
			args		= null;
		}
			
		if( (filter & JalvalixAPIReportDB.FLAG_ONLY_WITH_REPORT) == JalvalixAPIReportDB.FLAG_ONLY_WITH_REPORT){
			onlyWithReport = true;
		}
		
		// One transaction spans the listing and the per-package report lookups, whose own
		// transactions nest inside it.
		database.beginTransaction();
		try {
			
			// retrieve details
			Map<ContentValues, ContentValues> packages = queryPackageRowsOrdered(whereClause, args, null);
			if (packages == null || packages.size() <= 0)
				return listApplication;
	
			Iterator<Entry<ContentValues, ContentValues>> it = packages.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<ContentValues, ContentValues> pairs = it.next();
	
				ContentValues ucv = pairs.getKey();
				String app_pkg_name = ucv.getAsString(
						"app_pkg_name");
				String app_sha1_sig = ucv.getAsString(
						"app_sha1_sig");
	
				int app_version_code = ucv
						.getAsInteger("app_version_code");
	
				// The report is found by package name and version code only, not by the signature
				// held in the key.
				Report report = getReportByVersionCode(app_pkg_name, app_version_code);
				
				JalvalixApplication app = new JalvalixApplication(app_pkg_name,
						 										 app_sha1_sig, 
																 app_version_code);
				
				// Packages without a report are kept with a null value unless only packages with
				// reports were requested.
				if( onlyWithReport == true && report == null)
					continue;
				
				listApplication.put(app, report);
			}
			
			return listApplication;
		} finally {
			database.endTransaction();
		}
	}
	
	
	/**
	 * Returns false if the package is unknown and true if the cursor is null. Otherwise the stored
	 * timestamp must equal ts when ts is above 0, and the stored version code must equal
	 * appVersionCode. Example: with stored timestamp 100 and version 5, (0, 5) is up to date,
	 * while (100, 6) and (99, 5) are not.
	 */
	public boolean isPackageUpToDate(String appName, long ts, int appVersionCode) {
		Cursor c = database.query("PACKAGES", null,	"app_pkg_name = ?", new String[] { appName }, null, null, null, null);	
		
		boolean result = true;
		if (c != null) {
			if (c.moveToFirst() == false){
				result = false;
			}

			else {
				
				int vc = c.getInt(c.getColumnIndex("app_version_code"));
				
				if (ts > 0) {
					long pts = c.getLong(c.getColumnIndex("timestamp"));
					result = (pts == ts);
					if (result == false){
						new StringBuilder("timestamp diff : ").append(appName);
						new StringBuilder("timestamp old : ").append(pts);
						new StringBuilder("timestamp new : ").append(ts);
					}
				}

				if (result) {
					result = (appVersionCode == vc);
					if (result == false) {
						new StringBuilder("version old : ").append(vc);
						new StringBuilder("timestamp new : ").append(appVersionCode);
					}
				}
			}
	
			c.close();
		}
	
		return result;
	}
	
	
	public void removePackage(String Name){
		new StringBuilder("package remove : ").append(Name);
		
		loadReport("1388755031--1395766846--176--20140103");
		
		// With foreign keys on, removing the package row also deletes the rule rows sharing its
		// report_id, and those cascade to their action rows.
		int s = database.delete("PACKAGES", "app_pkg_name = ?", new String[] { Name });
		new StringBuilder("package remove : ").append(Name).append(" : ").append(s);
		Report r = loadReport("1388755031--1395766846--176--20140103");
		if(r != null){
			new StringBuilder("report eicard EXIST 2 ").append(r.getConflictedRules().size());
		}
	}
	
	
	private Map<ContentValues, ContentValues> queryPackageRows(String where, String[] args){
		return queryTable(where, args, "PACKAGES", null, null);
	}
	
	
	/**
	 * Rows come back in orderBy order, because queryTable collects them in a LinkedHashMap.
	 */
	public Map<ContentValues, ContentValues> queryPackageRowsOrdered(String where, String[] args, String orderBy) {
		
		return queryTable(where, args, "PACKAGES", null, orderBy);
	}
	
	
	/**
	 * Maps a small identity key (name, version code, signature) to a fuller copy of the row. A
	 * query error is printed and gives an empty map rather than an exception.
	 */
	private Map<ContentValues, ContentValues> queryTable(String where, String[] whereArgs, String tableName, String[] columns, String orderBy){
		Map<ContentValues, ContentValues> result = new LinkedHashMap<ContentValues, ContentValues>();
		Cursor c = null;
		try {
			c = database.query(tableName, columns,
					where, whereArgs, null, null, orderBy, null);
		} catch (Exception e) {			
			e.printStackTrace();
		}

		if (c != null) {
			while (c.moveToNext()) {
				String appName = c.getString(c.getColumnIndex("app_pkg_name"));
				long ts = 		 c.getLong(c.getColumnIndex("timestamp"));
				int appVersionCode = c.getInt(c.getColumnIndex("app_version_code"));
				String appVersionName = c.getString(c.getColumnIndex("app_version_name"));
				long size = c.getLong(c.getColumnIndex("bundle_size"));
				String sha1sig = c.getString(c.getColumnIndex("app_sha1_sig"));
				String report_id = c.getString(c.getColumnIndex("report_id"));
				int manual_request = c.getInt(c.getColumnIndex("manual_request")); 
				int last_request = c.getInt(c.getColumnIndex("last_request_code")); 
				String display_name = c.getString(c.getColumnIndex("app_displayname"));
				int is_native = c.getInt(c.getColumnIndex("native"));
				int is_nocode = c.getInt(c.getColumnIndex("nocode"));

				ContentValues ucv = new ContentValues();
				ucv.put("app_pkg_name", appName);
				ucv.put("timestamp", ts);
				ucv.put("app_version_code", appVersionCode);
				ucv.put("app_version_name", appVersionName);
				ucv.put("bundle_size", size);
				ucv.put("app_sha1_sig", sha1sig);
				ucv.put("app_displayname", display_name);
				ucv.put("native", is_native);
				ucv.put("report_id", report_id);
				ucv.put("manual_request", manual_request);
				ucv.put("last_request_code", last_request);

				ContentValues lcv = new ContentValues();
				lcv.put("app_pkg_name", appName);
				lcv.put("app_version_code", appVersionCode);
				lcv.put("app_sha1_sig", sha1sig);
				
				
				// Rows with nocode set are read but left out of the result.
				if(is_nocode != 0)
					continue;
				
				// ContentValues compares by content, so two rows with the same three identity
				// values would keep only the later one.
				result.put(lcv, ucv);
			}

			c.close();
		}

		return result;
	}
	
	
	/**
	 * Returns every package not flagged nocode, native ones included, in the order the query
	 * returns them.
	 */
	public Map<ContentValues, ContentValues> getAllPackages() {
		return queryPackageRows(null, null);
	}
}

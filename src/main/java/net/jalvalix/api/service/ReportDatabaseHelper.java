/*
 * Creates and opens the SQLite file behind ReportDatabase: a PACKAGES table plus rule and action
 * tables linked by cascading foreign keys. onConfigure enables foreign key enforcement on every
 * open, so deleting a package row clears its report rows.
 */
package net.jalvalix.api.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class ReportDatabaseHelper extends SQLiteOpenHelper {
	
	private static final String TAG = "d";

	/**
	 * Opens db_api_service.db at schema version 1. onCreate runs only when the file does not exist
	 * yet.
	 */
	ReportDatabaseHelper(Context context) {
		super(context, "db_api_service.db", null, 1);
		this.context = context;
	}

	private Context context;

	@Override
	public void onConfigure(SQLiteDatabase db) {
		// SQLite leaves foreign keys off on each connection unless enabled. onConfigure runs on
		// every open, before onCreate, so the ON DELETE CASCADE clauses below are enforced.
		db.execSQL("PRAGMA foreign_keys=ON");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The transaction makes schema creation all-or-nothing.
		db.beginTransaction();
		try {

			db.execSQL("CREATE TABLE PACKAGES "
					+"(report_id VARCHAR(256) default null,"
					+ "app_pkg_name VARCHAR(256) PRIMARY KEY,"
					+ "timestamp INTEGER,"
					+ "app_version_name VARCHAR(32),"
					+ "app_version_code int,"
					+ "bundle_size INTEGER,"
					+ "app_sha1_sig CHAR(40),"
					+ "app_displayname varchar(256),"
					+ "native int,"
					+ "nocode int," 
					+ "manual_upload int default 0,"
					+ "manual_request int default 0,"
					+ "icon_upload int default 0,"
					+ "last_request_code int default -1)");
			
			// A foreign key parent must be a primary key or have a unique index, so this index
			// lets report_matching_rules reference PACKAGES(report_id). It also stops two packages
			// sharing one report id, while NULL ids may repeat.
			db.execSQL("create unique index idx1 on PACKAGES(report_id)");
			

			db.execSQL("CREATE TABLE report_matching_rules ("
					+ "report_id VARCHAR(256),"
					+ " rule VARCHAR(256),"
					+ " match_value int,"
					+ " PRIMARY KEY(report_id, rule),"
					+ " FOREIGN KEY(report_id) REFERENCES PACKAGES(report_id) ON DELETE CASCADE)");
			
			db.execSQL("create unique index idx2 on report_matching_rules(report_id, rule)");

			// Actions reference the composite (report_id, rule) key, so deletes cascade from
			// PACKAGES to rules to actions.
			db.execSQL("CREATE TABLE report_matching_rule_actions ("
					+ "report_id VARCHAR(256),"
					+ " rule VARCHAR(256),"
					+ " action VARCHAR(256),"
					+ " match_value int,"
					+ " PRIMARY KEY(report_id, rule, action),"
					+ " FOREIGN KEY(report_id, rule) REFERENCES report_matching_rules(report_id, rule) ON DELETE CASCADE)");
		
			db.setTransactionSuccessful();
			
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
	}
}

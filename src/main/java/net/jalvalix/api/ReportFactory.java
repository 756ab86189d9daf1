/*
 * Static helpers that build Report and RuleMatchDetails objects from stored values and give code
 * outside the package access to members of Report, ReportRequest and ApiCtl that are protected.
 * Integer levels and action strings are turned into enum values through lookup tables held in
 * RuleMatchDetails.
 */
package net.jalvalix.api;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.Map;

public final class ReportFactory
{
	public static Report buildReport(Map<Report.Rule, RuleMatchDetails> ruleDetails, int globalMatchLevelAsInt, ReportId reportId)
	{
		// The integer level is turned into a MatchLevel through the RuleMatchDetails table; the
		// rule map is handed to Report as given.
		RuleMatchDetails.MatchLevel globalMatchLevel = RuleMatchDetails.intToMatchLevel.get(globalMatchLevelAsInt);
		return new Report(ruleDetails, globalMatchLevel, reportId);
	}

	public static RuleMatchDetails buildReportDetails(Map<RuleMatchDetails.MatchAction, RuleMatchDetails.MatchLevel> matchingValues, int maxMatchLevelAsInt)
	{
		RuleMatchDetails.MatchLevel natchLevel = RuleMatchDetails.intToMatchLevel.get(maxMatchLevelAsInt);
		return new RuleMatchDetails(matchingValues, natchLevel);
	}
	
	public static RuleMatchDetails.MatchLevel intToMatchLevel(int maxMatchLevelAsInt)
	{
		return RuleMatchDetails.intToMatchLevel.get(maxMatchLevelAsInt);
	}

	public static RuleMatchDetails.MatchAction stringToMatchAction(String actionAsString)
	{
		return RuleMatchDetails.stringToMatchAction.get(actionAsString);
	}
	
	public static ReportRequest getCustomReportRequest(Context context, PackageInfo packageInfo,
			String appPkgName, String appVersionName, int appVersionCode, String appSha1Sig, long timestamp, ReportId reportId) throws ReportRequest.BinaryReadException
	{
		return new ReportRequest(context, packageInfo, appPkgName, appVersionName, appVersionCode, appSha1Sig, timestamp, reportId);
	}
	
	/**
	 * These four fields (package name, version name, version code and SHA-1 signature) form the
	 * key that identifies one package build.
	 */
	public static ContentValues getKeyFromRequest(ReportRequest request)
	{
		ContentValues value = new ContentValues();
		
		value.put("app_pkg_name", request.getApp_pkg_name());
		value.put("app_version_name", request.getApp_version_name());
		value.put("app_version_code", request.getApp_version_code());
		value.put("app_sha1_sig", request.getApp_sha1_sig());

		return value;
	}
	
	public static void setReqResponseCode(Request request, int responseCode)
	{
		request.setResponseCode(responseCode);
	}
	
	public static ReportId getReqReportId(ReportRequest request)
	{
		return request.getReportId();
	}
	
	/**
	 * Exposes ApiCtl's protected getPolicySV, which returns -1 for any value the server did not
	 * supply.
	 */
	public static ContentValues getPolicyCV(ApiCtl apiCtl)
	{
		return apiCtl.getPolicySV();
	}
}

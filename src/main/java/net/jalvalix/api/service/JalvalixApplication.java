/*
 * Value object that identifies an application by package name, version code and SHA-1 signature
 * string. equals and hashCode both use these three fields, so instances work as map keys, such as
 * the keys of the map returned by getAllApplicationsWithReports.
 */
package net.jalvalix.api.service;

public class JalvalixApplication {

	private static final String TAG = JalvalixApplication.class.getSimpleName();

	private String appPkgName;

	private String appSha1Sig;

	private int appVersionCode;

	protected JalvalixApplication(String app_pkg_name, String app_sha1_sig, int app_version_code) {
		super();
		this.appPkgName = app_pkg_name;
		this.appSha1Sig = app_sha1_sig;
		this.appVersionCode = app_version_code;
	}

	public String getApp_pkg_name() {
		return appPkgName;
	}

	/**
	 * Changing any identifying field while the object is a key in a hash-based collection changes
	 * its hash, and the collection can then no longer find it.
	 */
	protected void setApp_pkg_name(String app_pkg_name) {
		this.appPkgName = app_pkg_name;
	}

	public String getApp_sha1_sig() {
		return appSha1Sig;
	}

	protected void setApp_sha1_sig(String app_sha1_sig) {
		this.appSha1Sig = app_sha1_sig;
	}

	public int getApp_version_code() {
		return appVersionCode;
	}

	protected void setApp_version_code(int app_version_code) {
		this.appVersionCode = app_version_code;
	}

	@Override
	public String toString() {
		return appPkgName;
	}

	@Override
	public boolean equals(Object o) {
		boolean res = false;
		if (null == o) {
			return false;
		}

		if (o instanceof JalvalixApplication) {
			JalvalixApplication other = (JalvalixApplication) o;
			res = this.appPkgName.equals(other.appPkgName) && this.appVersionCode == other.appVersionCode
					&& this.appSha1Sig.equals(other.appSha1Sig);

			String message = other.toString() +" ; "+this.toString() + " ; "+ res;
		} else {
			return false;
		}

		return res;

	}

	@Override
	public int hashCode() {
		// Null fields count as 0. Example: a null package name, version code 5 and a null
		// signature give 31*0+5 = 5, then 31*5+0 = 155.
		int h = (appPkgName == null) ? 0 : appPkgName.hashCode();
		h = 31 * h + appVersionCode;
		h = 31 * h + ((appSha1Sig == null) ? 0 : appSha1Sig.hashCode());
		return h;
	}

}

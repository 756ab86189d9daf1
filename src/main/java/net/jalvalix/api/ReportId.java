/*
 * Holds four report identifiers and converts them to and from one exported string that joins them
 * with "--" in the order scan, policy, app, scanner version. The parsing constructor peels off one
 * field at a time and throws when a separator is missing. equals and hashCode compare all four
 * fields and treat null as a value.
 */
package net.jalvalix.api;

/**
 * This class holds the identifiers for a report. It is also responsible for the parsing of such
 * identifiers from their exported version.
 * 
 */
public final class ReportId {
	private String lastScanId;
	private String lastPolicyId;
	private String appId;
	private String scannerVersion;

	protected ReportId(String lastScanId, String lastPolicyId, String appId, String scannerVersion) {
		this.lastPolicyId = lastPolicyId;
		this.lastScanId = lastScanId;
		this.appId = appId;
		this.scannerVersion = scannerVersion;
	}

	/**
	 * Example: "a--b--c--d" gives scan "a", policy "b", app "c" and version "d"; a null argument
	 * fails at indexOf with a NullPointerException.
	 */
	public ReportId(String exportedString) throws ExportedStringParseException {

		int sep = exportedString.indexOf("--");

		if (sep < 0) {
			throw new ExportedStringParseException("Invalid string");
		}

		this.lastScanId = exportedString.substring(0, sep);
		// Skip both separator characters so the next search starts after them.
		sep += 2;
		exportedString = exportedString.substring(sep);

		sep = exportedString.indexOf("--");
		if (sep < 0) {
			throw new ExportedStringParseException("Invalid string");
		}

		this.lastPolicyId = exportedString.substring(0, sep);
		sep += 2;
		exportedString = exportedString.substring(sep);

		sep = exportedString.indexOf("--");
		if (sep < 0) {
			throw new ExportedStringParseException("Invalid string");
		}

		this.appId = exportedString.substring(0, sep);
		sep += 2;
		exportedString = exportedString.substring(sep);

		// Whatever remains becomes the scanner version, including any further "--" or an empty
		// string.
		this.scannerVersion = exportedString;
	}

	public String getExportedString() {
		// A null field is written as the text "null", so parsing the result gives that text back
		// rather than null; a round trip also needs the first three fields to be free of "--".
		return new StringBuilder(String.valueOf(lastScanId)).append("--").append(lastPolicyId).append("--")
				.append(appId).append("--").append(scannerVersion).toString();
	}

	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((appId == null) ? 0 : appId.hashCode());
		result = prime * result + ((lastPolicyId == null) ? 0 : lastPolicyId.hashCode());
		result = prime * result + ((lastScanId == null) ? 0 : lastScanId.hashCode());
		result = prime * result + ((scannerVersion == null) ? 0 : scannerVersion.hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ReportId other = (ReportId) obj;
		if (appId == null) {
			if (other.appId != null)
				return false;
		} else if (!appId.equals(other.appId))
			return false;
		if (lastPolicyId == null) {
			if (other.lastPolicyId != null)
				return false;
		} else if (!lastPolicyId.equals(other.lastPolicyId))
			return false;
		if (lastScanId == null) {
			if (other.lastScanId != null)
				return false;
		} else if (!lastScanId.equals(other.lastScanId))
			return false;
		if (scannerVersion == null) {
			if (other.scannerVersion != null)
				return false;
		} else if (!scannerVersion.equals(other.scannerVersion))
			return false;
		return true;
	}

	protected String getLast_scan_id() {
		return lastScanId;
	}

	protected String getLast_policy_id() {
		return lastPolicyId;
	}

	protected String getApp_id() {
		return appId;
	}

	protected String getScanner_version() {
		return scannerVersion;
	}

	public final class ExportedStringParseException extends Exception {
		public ExportedStringParseException(String string) {
			super(string);
		}
	}

}

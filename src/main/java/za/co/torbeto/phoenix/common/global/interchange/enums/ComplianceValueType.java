/*
 * Records which side a compliance value applies to (issuer, acquirer, both or neither), with text
 * equal to each constant name and a lookup from that text.
 */
package za.co.torbeto.phoenix.common.global.interchange.enums;

public enum ComplianceValueType {

	ISSUER_ACQUIRER("ISSUER_ACQUIRER"),

	ISSUER_ONLY("ISSUER_ONLY"),

	ACQUIRER_ONLY("ACQUIRER_ONLY"),

	NONE("NONE");

	
	public String getText() {
		return this.text;
	}

	private final String text;

	ComplianceValueType(final String text) {
		this.text = text;
	}

	public static ComplianceValueType fromString(final String text) {
		// Unlisted text returns null rather than NONE, so callers must tell a failed match apart
		// from an explicit NONE; null input throws NullPointerException.
		switch (text) {
		case "ISSUER_ACQUIRER":
			return ComplianceValueType.ISSUER_ACQUIRER;
		case "ISSUER_ONLY":
			return ComplianceValueType.ISSUER_ONLY;
		case "ACQUIRER_ONLY":
			return ComplianceValueType.ACQUIRER_ONLY;
		case "NONE":
			return ComplianceValueType.NONE;
		default:
			return null;
		}
	}
}

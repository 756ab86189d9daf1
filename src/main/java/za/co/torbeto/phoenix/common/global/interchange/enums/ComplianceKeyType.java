/*
 * Names the compliance key kinds, each stored as text equal to its constant name, and maps that
 * text back to the constant.
 */
package za.co.torbeto.phoenix.common.global.interchange.enums;

public enum ComplianceKeyType {

	COMPLIANT_EMV("COMPLIANT_EMV"),

	COMPLIANT_3D_SECURE("COMPLIANT_3D_SECURE"),
	
	DEFAULT_TYPE("DEFAULT_TYPE");
	

	
	public String getText() {
		return this.text;
	}
	
	private final String text;

	ComplianceKeyType(final String text) {
		this.text = text;
	}

	public static ComplianceKeyType fromString(final String text) {
		// Matching is exact and case-sensitive, so "compliant_emv" or any unlisted text returns
		// null; null text throws NullPointerException.
		switch (text) {
		case "COMPLIANT_EMV":
			return ComplianceKeyType.COMPLIANT_EMV;
		case "COMPLIANT_3D_SECURE":
			return ComplianceKeyType.COMPLIANT_3D_SECURE;
		case "DEFAULT_TYPE":
			return ComplianceKeyType.DEFAULT_TYPE;
		default:
			return null;
		}
	}
}

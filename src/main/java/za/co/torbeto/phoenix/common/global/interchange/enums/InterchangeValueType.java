/*
 * Says how an interchange amount is expressed: a fixed value, a percentage, or both, with text
 * equal to each constant name and a lookup from that text.
 */
package za.co.torbeto.phoenix.common.global.interchange.enums;

public enum InterchangeValueType {

	FIXED_VALUE("FIXED_VALUE"),

	PERCENTAGE("PERCENTAGE"),

	FIXED_VALUE_WITH_PERCENTAGE("FIXED_VALUE_WITH_PERCENTAGE");
	
	
	public String getText() {
		return this.text;
	}
	
	private final String text;
	
	InterchangeValueType(final String text) {
		this.text = text;
	}

	public static InterchangeValueType fromString(final String text) {
		// FIXED_VALUE_WITH_PERCENTAGE is matched as its own text, not built from the other two;
		// unlisted text returns null and null throws NullPointerException.
		switch (text) {
		case "FIXED_VALUE":
			return InterchangeValueType.FIXED_VALUE;
		case "PERCENTAGE":
			return InterchangeValueType.PERCENTAGE;
		case "FIXED_VALUE_WITH_PERCENTAGE":
			return InterchangeValueType.FIXED_VALUE_WITH_PERCENTAGE;
		default:
			return null;
		}
	}
}

/*
 * Separates accrual entries from payments and converts their stored text back into a constant.
 */
package za.co.torbeto.phoenix.common.global.interchange.enums;

public enum AccrualType {

	ACCRUAL("ACCRUAL"),

	PAYMENT("PAYMENT");

	
	public String getText() {
		return this.text;
	}

	private final String text;

	AccrualType(final String text) {
		this.text = text;
	}

	public static AccrualType fromString(final String text) {
		// Unknown text returns null, and null text throws NullPointerException from the string
		// switch.
		switch (text) {
		case "ACCRUAL":
			return AccrualType.ACCRUAL;
		case "PAYMENT":
			return AccrualType.PAYMENT;
		default:
			return null;
		}
	}
}

/*
 * Classifies a debit order as new, existing or unknown. Each text equals its constant's name.
 */
package za.co.torbeto.phoenix.common.global.eft.enums;

public enum EftDebitOrderType {
	NEW("NEW"),
	EXISTING("EXISTING"),
	UNKNOWN("UNKNOWN"),
	;

	private final String text;

	public String getText() {
		return text;
	}

	private EftDebitOrderType(String text) {
		this.text = text;
	}

}

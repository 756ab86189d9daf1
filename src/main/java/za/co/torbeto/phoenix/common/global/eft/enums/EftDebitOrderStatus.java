/*
 * Lists the states a debit order can be in. Each constant's text equals its own constant name.
 */
package za.co.torbeto.phoenix.common.global.eft.enums;

public enum EftDebitOrderStatus {
	NEW("NEW"),
	APPROVED("APPROVED"),
	NOT_APPROVED_PENDING("NOT_APPROVED_PENDING"),
	INSUFFICIENT_FUNDS("INSUFFICIENT_FUNDS"),
	REJECTED("REJECTED"),
	STOPPED("STOPPED");

	private final String text;

	public String getText() {
		return text;
	}

	private EftDebitOrderStatus(String text) {
		this.text = text;
	}

}

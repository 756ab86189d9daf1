/*
 * Status values for a scheduled transaction. Each text equals its constant's name, so getText
 * matches name().
 */
package za.co.torbeto.phoenix.common.global.scheduledtransactions.enums;

public enum ScheduledTransactionStatus {
    PENDING_TOMORROW("PENDING_TOMORROW"),
    INSUFFICIENT_FUNDS("INSUFFICIENT_FUNDS"),
    DONE("DONE");

	private final String text;

	public String getText() {
		return text;
	}

	private ScheduledTransactionStatus(String text) {
		this.text = text;
	}
}

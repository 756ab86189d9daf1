/*
 * Kinds of payment recipient with display text.
 */
package za.co.torbeto.phoenix.common.global.account.enums;

public enum RecipientType {
	PAY_RECIPIENT("Pay recipient"),
	SENDMONEY_RECIPIENT("Send money"),
	PUBLIC_RECIPIENT("Public Recipient"),
	;

	private final String text;

	RecipientType(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		// Prefixes the ordinal, so PUBLIC_RECIPIENT prints "2=Public Recipient" while getText
		// gives only the text.
		return ordinal() + "=" + text;
	}

	public String getText() {
		return this.text;
	}
}

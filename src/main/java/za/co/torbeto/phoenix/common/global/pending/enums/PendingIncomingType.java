/*
 * Names the kinds of incoming pending item, each with three texts: a display label, a phrase for
 * the action still to be taken and a phrase for once it has been done. toString returns the
 * display label, so logging or string concatenation shows for example "Send Money" rather than
 * SEND_MONEY, and Enum.valueOf on that output fails. Stored integers map back to constants by
 * declaration order.
 */
package za.co.torbeto.phoenix.common.global.pending.enums;

public enum PendingIncomingType {

	/**
	 * Declaration order is the integer code read by getPendingIncomingTypeFromInt: INVITE is 0,
	 * SEND_MONEY is 2 and INVITE_SOMEONE_NEW is 24, so new constants belong at the end and
	 * reordering or removing one changes what stored codes mean.
	 */
	INVITE							("Invite", "invite", "invited"),
	INVITE_AND_FRIEND				("Invite and Friend", "invite and friend", "invited and friended"),
	SEND_MONEY						("Send Money", "send money", "money sent"),
	PARTIAL_REGISTER				("Partial Register", "partial register", "partially registered"),
	INVITE_AND_MANDATE				("Invite and Mandate", "invite and mandate", "invited and mandated"),
	INVITE_AND_STAFF				("Invite and Staff", "invite and staff", "invited and staff added"),
	CREATE_SAVINGS_ACCOUNT			("Create savings account", "create savings account", "created savings account"),
	TRANSFER_MONEY					("Transfer money", "transfer money to", "transferred money to"),
	AUTH_QR_PAY						("Qr Pay auth pending", "qr pay to", "qr paid to"),
	AUTH_PAY						("Pay auth pending", "pay to", "paid to"),
	AUTH_BUY						("Buy auth pending", "buy from", "bought from"),
	INVITE_AND_VIEWER				("Invite and Viewer", "invite and viewer", "invited and viewer added"),
	AUTH_DEBIT_ORDER				("Debit order auth pending", "debit order to", "debit order to"),
	INVITE_AND_AUTHORISER			("Invite And Authoriser", "invite and authoriser", "invited and loaded as authoriser"),
	INVITE_AND_OWNER				("Invite And Owner", "invite and owner", "invited and loaded as owner"),
	INSUFFICIENT_CARD_PRODUCTION	("Insufficient funds Card Production", "insufficient funds card production", "card production paid"),
	INSUFFICIENT_DEBIT_ORDER		("Insufficient funds debit order", "insufficient funds debit order", "debit order paid"),
	INSUFFICIENT_SCHEDULED_TRAN		("Insufficient funds scheduled tran", "insufficient funds scheduled tran", "scheduled transaction insufficient funds to"),
	INSUFFICIENT_AUTH_CHAIN			("Insufficient funds authchain tran", "insufficient funds authchain tran", "authchain transaction insufficient funds to"),
	AUTOPAY_APPROVAL				("Autopay Approval", "autopay approval", "autopay approval"),
	VERIFY_EMAIL					("Email not verified", "email not verified", "email not verified"),
	INSUFFICIENT_FEE				("Insufficient funds for fee", "insufficient funds for fee","fee paid"),
	INVITE_AND_2FA_AUTHORISER			("Invite and 2FA authoriser", "invite and 2FA authoriser", "invited"),
	AUTH_SEND_MONEY					("Send Money auth pending", "send money to", "sent money to"),
	INVITE_SOMEONE_NEW					("Invite someone new", "invite someone", "invite someone")
	;

    private final String text;
    private final String toActionText;
    private final String actionedText;

    public String getText() {
        return text;
    }

	public String getToActionText() {
		return toActionText;
	}

	public String getActionedText() {
		return actionedText;
	}

    PendingIncomingType(String s, String toAction, String actioned){
        this.text = s;
        this.toActionText = toAction;
        this.actionedText = actioned;
    }

    @Override
    public String toString() {
        return this.text;
    }

	/**
	 * Looks up by ordinal through values(), which builds a fresh array on every call; any i below
	 * 0 or above 24 throws ArrayIndexOutOfBoundsException rather than returning null.
	 */
	public static PendingIncomingType getPendingIncomingTypeFromInt(int i){
		return PendingIncomingType.values()[i];
	}
}

/*
 * Lists EFT return reason codes, each with a description and a category string: UNPAID, RECALL,
 * DISPUTE, REDIRECT, SEC or NONE. fromCode and fromText scan the constants linearly, so
 * declaration order has no effect and codes need not be ascending. Every code shown is distinct,
 * which keeps each code lookup unambiguous.
 */
package za.co.torbeto.phoenix.common.global.eft.enums;

public enum EftReasonCode {

	NOT_PROVIDED_FOR(2, "Not provided for (equivalent to R/D on a cheque)", "UNPAID"),

	DEBITS_OR_CREDITS_NOT_ALLOWED(3, "Debits or Credits not allowed to this account", "UNPAID"),

	PAYMENT_STOPPED(4, "Payment stopped (by Account holder)", "UNPAID"),

	ACCOUNT_FROZEN(6, "Account frozen (as in divorce, etc)", "UNPAID"),

	ACCOUNT_SEQUESTRATION(8, "Account in sequestration (private individual)", "UNPAID"),

	ACCOUNT_LIQUIDATION(10, "Account in liquidation (company)", "UNPAID"),

	ACCOUNT_CLOSED(12, "Account closed (with no forwarding details)", "UNPAID"),

	ACCOUNT_TRANSFERRED(16, "Account transferred (to another banking group)", "UNPAID"),

	ACCOUNT_DECEASED(18, "Account holder deceased", "UNPAID"),

	ACCOUNT_NOT_CLEARED(22, "Account effects not cleared", "UNPAID"),

	NO_ACCOUNT(26, "No such account", "UNPAID"),

	NOT_FICA(56, "Not FICA compliant", "UNPAID"),

	RECALL(28, "Recall / Withdrawal", "RECALL"),

	NO_AUTHORITY(30, "No authority to debit or credit", "DISPUTE"),

	UNRECOGNIZED_PARTY(31, "Unrecognised Initiating Party", "DISPUTE"),

	DEBIT_CONTRAVENTION_PAYER_AUTHORITY(32, "Debit in contravention of payers authority", "DISPUTE"),

	NOT_UNIQUE_TRAN_REF(33, "Not unique transaction reference", "DISPUTE"),

	AUTHORIZATION_CANCELLED(34, "Authorisation cancelled", "DISPUTE"),

	PREVIOUSLY_STOPPED(36, "Previously stopped via stop payment advice", "DISPUTE"),

	REDIRECT(14, "Account transferred within banking group", "REDIRECT"),

	/**
	 * Code 0 means no reason applies and is the only constant in category NONE, so fromCode(0)
	 * returns this constant rather than null.
	 */
	NOT_A_REASONCODE(0, "Not a reason code", "NONE"),

	/**
	 * Despite its SEC name, code 57 is categorised UNPAID rather than SEC, so grouping by
	 * getCategory places it with the unpaid reasons.
	 */
	SEC_UNPAID(57, "SEC Unpaid", "UNPAID"),

	SEC_NO_MATCH(58, "SEC Request Failed: No matching transaction found", "SEC"),

	SEC_ALREADY_UNPAID(59, "SEC Request Failed: Already returned as unpaid", "SEC"),

	SEC_ORIG_DISPUTED(50, "SEC Request Failed: Original transaction was disputed, already returned", "SEC");

	public String getText() {
		return text;
	}
	public Integer getCode() {
		return code;
	}
	public String getCategory() {
		return category;
	}

	private final String text;
	private final Integer code;
	private final String category;

	private EftReasonCode(Integer code, String text, String category) {
		this.code = code;
		this.text = text;
		this.category = category;
	}

	static public EftReasonCode fromCode(Integer codeValue) {
		for (EftReasonCode code : EftReasonCode.values())
			if (code.code.equals(codeValue))
				return code;
		return null;
	}

	static public EftReasonCode fromText(String text) {
		for (EftReasonCode code : EftReasonCode.values())
			if (code.text.equals(text))
				return code;
		return null;
	}

}

/*
 * Maps the numeric identifiers of EFT file records to constants, with lookups from an int or from
 * a numeric string. isCredit and isDebit resolve a code through getRecordIdFromCode, then test
 * whether it belongs to a fixed set. getSECRecordId turns a plain credit or debit transaction into
 * its SEC request counterpart. Every code shown is distinct, although CONTROL_RECORD and
 * CONTROL_FILE share their text.
 */
package za.co.torbeto.phoenix.common.global.eft.enums;

public enum EftRecordId {
	TRANSMISSION_HEADER(1, "Transmission Header"),
	INSTALLATION_HEADER_RECORD(2, "Installation Header Record"),
	USER_HEADER_RECORD(4, "User Header Record"),
	CREDIT_TRANSACTION(10, "Credit Transaction"),
	CREDIT_CONTRA(12, "Credit Contra"),
	STOP_ORDER_CREDIT(14, "Stop Order Credit"),
	STOP_ORDER_CONTRA(16, "Stop Order Contra"),
	EFT_UNPAID_CREDIT(21, "EFT Unpaid Credit"),
	EFT_UNPAID_CREDIT_CONTRA(23, "EFT Unpaid Credit Contra"),
	REDIRECTED_CREDIT(24, "Redirected Credit"),
	REDIRECTED_CREDIT_CONTRA(26, "Redirected Credit Contra"),
	DEBIT_TRANSACTION(50, "Debit Transaction"),
	DEBIT_CONTRA(52, "Debit Contra"),
	EFT_UNPAID_DEBIT(61, "EFT Unpaid Debit"),
	EFT_UNPAID_DEBIT_CONTRA(63, "EFT Unpaid Debit Contra"),
	REDIRECTED_DEBIT(64, "Redirected Debit"),
	REDIRECTED_DEBIT_CONTRA(66, "Redirected Debit Contra"),
	CONTROL_RECORD(90, "Control Record"),
	USER_TRAILER_RECORD(92, "User Trailer Record"),
	INSTALLATION_TRAILER_RECORD(94, "Installation Trailer Record"),
	BULK_RECALL_CREDIT(31, "Bulk Recalls Credit"),
	BULK_RECALL_DEBIT(81, "Bulk Recalls Debit"),
	END_OF_SERVICE(98, "End of service"),
	END_OF_FILE(99, "End of file"),
	CONSOLIDATION_CREDIT(20, "Unpaid Consolidation Credit"),
	CONSOLIDATION_DEBIT(60, "Unpaid Consolidation Debit"),
	SEC_REQ_CREDIT(40, "SEC Request Credit"),
	SEC_REQ_DEBIT(70, "SEC Request Debit"),
	SEC_RES_CREDIT(41, "SEC Response Credit"),
	SEC_RES_DEBIT(71, "SEC Response Debit/Address listing record"),
	/**
	 * This shares the text "Control Record" with CONTROL_RECORD, so only code 0 versus 90
	 * separates the two.
	 */
	CONTROL_FILE(0, "Control Record");

	/**
	 * Only the five listed credit ids count as credits; contras, consolidation and SEC records do
	 * not. The code must be a defined id: an unknown value yields a null id and the switch then
	 * throws NullPointerException. A null Integer also throws when it is unboxed for the int
	 * lookup.
	 */
	public static boolean isCredit(Integer code) {
		EftRecordId eftRecordId = getRecordIdFromCode(code);
		switch (eftRecordId) {
			case CREDIT_TRANSACTION:
			case STOP_ORDER_CREDIT:
			case EFT_UNPAID_CREDIT:
			case REDIRECTED_CREDIT:
			case BULK_RECALL_CREDIT:
				return true;
			default:
				return false;
		}
	}

	/**
	 * This mirrors isCredit with four debit ids, and the same rules for unknown codes and null
	 * apply.
	 */
	public static boolean isDebit(Integer code) {
		EftRecordId eftRecordId = getRecordIdFromCode(code);
		switch (eftRecordId) {
			case DEBIT_TRANSACTION:
			case EFT_UNPAID_DEBIT:
			case REDIRECTED_DEBIT:
			case BULK_RECALL_DEBIT:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Every id other than the two plain transactions returns null, and a null recordId throws
	 * NullPointerException.
	 */
	public static EftRecordId getSECRecordId(EftRecordId recordId){
		switch (recordId){
			case CREDIT_TRANSACTION: return SEC_REQ_CREDIT;
			case DEBIT_TRANSACTION: return SEC_REQ_DEBIT;
			default: return null;
		}
	}

	/**
	 * @return the text of this enum
	 */
	public String getText() {
		return text;
	}

	/**
	 * @return the integer code for this enum
	 */
	public int getCode() {
		return code;
	}

	/**
	 * @return the integer code as a string for this enum
	 */
	public String getCodeString() {
		// The string is not zero-padded, so TRANSMISSION_HEADER gives "1" rather than "01".
		return String.valueOf(code);
	}

	/**
	 * private constructor
	 *
	 * @param code
	 * @param text
	 */
	private EftRecordId(int code, String text) {
		this.code = code;
		this.text = text;
	}

	public static EftRecordId getRecordIdFromCode(String codeText) {
		// Integer.parseInt accepts leading zeros, so "04" resolves to USER_HEADER_RECORD. A blank,
		// space-padded or non-numeric string throws NumberFormatException.
		return getRecordIdFromCode(Integer.parseInt(codeText));
	}

	public static EftRecordId getRecordIdFromCode(int code) {
		for (EftRecordId id : EftRecordId.values()) {
			if (id.getCode() == code)
				return id;
		}
		// Any integer that matches no constant, such as 3, returns null.
		return null;
	}

	private final int code;
	private final String text;
}

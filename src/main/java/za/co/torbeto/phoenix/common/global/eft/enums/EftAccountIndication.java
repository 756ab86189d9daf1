package za.co.torbeto.phoenix.common.global.eft.enums;

public enum EftAccountIndication {
	/**
	 * No Account Number Supplied - Withdrawals not allowed.
	 */
	ACC_IND0(0, false, true, false),

	/**
	 * Account Number Supplied
	 */
	ACC_IND1(1, true, true, true),

	/**
	 * Active Account Number Supplied - Withdrawals allowed.
	 */
	ACC_IND2(2, true, false, true),

	/**
	 * Passive or highly dormant account only - withdrawals not allowed.
	 */
	ACC_IND3(3, true, false, true),

	/**
	 * Closed Account No : withdrawals not allowed
	 */
	ACC_IND4(4, true, false, true),

	;

	/**
	 * Flags are, in order, account number required, zero account allowed and CDV required.
	 * ACC_IND0 is the only constant that does not require an account number.
	 */
	private EftAccountIndication(int code, boolean accNumRequired, boolean zeroAccAllowed, boolean cdvReq) {
		this.code = code;
		this.accountNumberRequired = accNumRequired;
		this.zeroAccountAllowed = zeroAccAllowed;
		this.cdvRequired = cdvReq;
	}

	/**
	 * Returns null when no constant has the code, e.g. 5 or -1.
	 */
	public static EftAccountIndication fromCode(int code) {
		for (EftAccountIndication accInd : EftAccountIndication.values())
			if (accInd.code == code)
				return accInd;
		return null;
	}

	private final int code;
	private final boolean accountNumberRequired;
	private final boolean zeroAccountAllowed;
	private final boolean cdvRequired;
}

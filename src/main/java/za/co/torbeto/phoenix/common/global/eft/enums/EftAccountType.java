/*
 * Maps EFT account type codes to constants carrying a display description, and folds the wider
 * internal AccountType into this smaller EFT set. fromCode looks a constant up by its numeric
 * code.
 */
package za.co.torbeto.phoenix.common.global.eft.enums;

import za.co.torbeto.phoenix.common.global.account.enums.AccountType;

public enum EftAccountType {
	/**
	 * Cheque/Current Account
	 */
	CURRENT(1, "Current Accounts"),
	/**
	 * Savings Account
	 */
	SAVINGS(2, "Savings Accounts"),
	/**
	 * Transmission Account
	 */
	TRANSMISSION(3, "Transmission Accounts"),
	/**
	 * Bond Account
	 */
	BOND(4, "Bond Accounts"),
	/**
	 * Share Account
	 */
	SUBSCRIPTION_SHARE(6, "Subscription Share"),

	;

	private EftAccountType(int code, String description) {
		this.code = code;
		this.description = description;
	}

	/**
	 * This is a linear scan over the constants, so code 5 or any other unlisted value returns
	 * null.
	 */
	public static EftAccountType fromCode(int code) {
		for (EftAccountType type : EftAccountType.values())
			if (type.code == code)
				return type;
		return null;
	}

	/**
	 * Only the four savings-style kinds become SAVINGS and every other kind becomes CURRENT, so
	 * TRANSMISSION, BOND and SUBSCRIPTION_SHARE are never returned here. A null argument makes the
	 * switch throw NullPointerException.
	 */
	public static EftAccountType getEftAccountTypeFromAccountType(AccountType accountType) {
		switch (accountType) {
			case SAVINGS:
			case SAVINGS_TAX_FREE:
			case SAVINGS_INTEREST_FREE:
			case FIXED_DEPOSIT:
				return SAVINGS;

			default:
				return CURRENT;
		}
	}

	public int getCode(){
		return code;
	}

	public String getDescription() {
		return description;
	}

	private final int code;

	private final String description;


}

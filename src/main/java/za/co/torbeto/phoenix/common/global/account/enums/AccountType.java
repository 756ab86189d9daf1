/*
 * Account kinds, both customer products and ledger categories, each with display text. Static
 * helpers group types into check, savings and notice families, map a type to an OFX account type
 * string, convert from a stored ordinal or from a string, and list the publicly offered types. The
 * ordinal lookup depends on declaration order, so reordering or inserting constants changes what
 * stored numbers mean.
 */
package za.co.torbeto.phoenix.common.global.account.enums;

import java.util.ArrayList;
import java.util.List;

import za.co.torbeto.phoenix.common.global.account.exception.InvalidAccountTypeException;

public enum AccountType {
	CHECK("Check"),
	SAVINGS("Savings"),
	FIXED_DEPOSIT("Fixed Deposit"),
	BLANK_TILE("Blank tile not an account"),
	REVENUE("Revenue"),
	BANK("Bank"),
	OTHERINCOME("Other Income"),
	DIRECTCOSTS("Direct Costs"),
	EXPENSE("Expense"),
	DEPRECIATN("Depreciation"),
	NONCURRENT("Non Current"),
	CURRENT("Current Assets"),
	PREPAYMENT("Pre-payment"),
	FIXED("Fixed"),
	CURRLIAB("Current Liability"),
	LIABILITY("Liability"),
	EQUITY("Equity"),
	TERMLIAB("Term Liability"),
	SAVINGS_TAX_FREE("Savings tax free"),
	SAVINGS_INTEREST_FREE("Savings interest free"),
	NOTICE_DEPOSIT_7DAY("7 Day Notice"),
	NOTICE_DEPOSIT_32DAY("32 Day Notice"),
	NOTICE_DEPOSIT_45DAY("45 Day Notice"),
	BOND ("Bond"),
	NOTICE("Notice"),
	GL_ACCOUNT ("GL Account"),
	OFFICE_ACCOUNT ("Office Account"),
	;

	public static boolean isCheck(AccountType type) {
		return type == CHECK;
	}
	/**
	 * Covers the three savings variants only; FIXED_DEPOSIT and the notice types return false, and
	 * so does null, since this is a reference comparison.
	 */
	public static boolean isSavings(AccountType type) {
		return type == SAVINGS || type == SAVINGS_INTEREST_FREE || type == SAVINGS_TAX_FREE;
	}

	/**
	 * Includes plain NOTICE as well as the three deposit variants, so it is wider than the OFX
	 * mapping below.
	 */
	public static boolean isNotice(AccountType type) {
		return type == NOTICE ||  type == NOTICE_DEPOSIT_7DAY  || type == NOTICE_DEPOSIT_32DAY || type == NOTICE_DEPOSIT_45DAY;
	}


	private final String text;

	public String getText() {
		return this.text;
	}

	AccountType(String text) {
		this.text = text;
	}

    /**
     * Indexes values() by declaration position, so 2 gives FIXED_DEPOSIT; any value outside 0 to
     * 26 throws ArrayIndexOutOfBoundsException.
     */
    public static AccountType getAccountTypeFromInt (int i){
        return AccountType.values()[i];
    }

    /**
     * Maps an account type to its OFX account type.
     */
    public static String getOFXType(AccountType type) {
		// A null type throws NullPointerException at the enum switch; any type not listed, such as
		// NOTICE, BANK or FIXED_DEPOSIT, falls through to the default and yields CHECKING.
		switch (type) {
			case SAVINGS:
			case SAVINGS_INTEREST_FREE:
			case SAVINGS_TAX_FREE:
			case NOTICE_DEPOSIT_7DAY:
			case NOTICE_DEPOSIT_32DAY:
			case NOTICE_DEPOSIT_45DAY:
				return "SAVINGS";
			case CHECK:
			default:
				return "CHECKING";
		}
	}

    public static AccountType getAccountTypeFromString(String s) throws InvalidAccountTypeException {
        // Matching is exact and case-sensitive, and a null string throws NullPointerException.
        // Ledger types accept either the constant name or the display text, but customer types
        // accept only their text, so "CHECK" is rejected. The notice-deposit strings here are not
        // their getText values, and NOTICE, BOND, GL_ACCOUNT and OFFICE_ACCOUNT have no case, so
        // getText output for those types is rejected too.
        switch (s) {

            case "CURRENT":
            case "Current Assets":
                return CURRENT;
            case "DIRECTCOSTS":
            case "Direct Costs":
                return DIRECTCOSTS;
            case "EQUITY":
            case "Equity":
                return EQUITY;
            case "EXPENSE":
            case "Expense":
                return EXPENSE;
            case "DEPRECIATN":
            case "Depreciation":
                return DEPRECIATN;
            case "NONCURRENT":
            case "Non Current":
                return NONCURRENT;
            case "BANK":
            case "Bank":
                return BANK;
            case "Check":
                return CHECK;
            case "CURRLIAB":
            case "Current Liability":
                return CURRLIAB;
            case "FIXED":
            case "Fixed":
                return FIXED;
            case "Blank tile not an account":
                return BLANK_TILE;
            case "LIABILITY":
            case "Liability":
                return LIABILITY;
            case "OTHERINCOME":
            case "Other Income":
                return OTHERINCOME;
            case "PREPAYMENT":
            case "Pre-payment":
                return PREPAYMENT;
            case "REVENUE":
            case "Revenue":
                return REVENUE;
            case "Savings":
                return SAVINGS;
            case "TERMLIAB":
            case "Term Liability":
                return TERMLIAB;
            case "Fixed Deposit":
                return FIXED_DEPOSIT;
            case "Savings tax free":
                return SAVINGS_TAX_FREE;
            case "Savings interest free":
                return SAVINGS_INTEREST_FREE;
            case "7 Day notice deposit":
                return NOTICE_DEPOSIT_7DAY;
            case "30 Day notice deposit":
                return NOTICE_DEPOSIT_32DAY;
            case "45 Day notice deposit":
                return NOTICE_DEPOSIT_45DAY;
            default:
                // The rejected input is put into the message to show what was received.
                throw new InvalidAccountTypeException(String.format("Invalid account type, accountType=%s", s));
        }
    }

	/**
	 * Account types that are offered publicly.
	 */
	public static List<AccountType> getPublicTypes() {
		// Builds a new mutable list on each call, so a caller that changes it does not affect
		// later calls; the savings variants are left out.
		List<AccountType> accountTypes = new ArrayList<>();
		accountTypes.add(AccountType.CHECK);
		accountTypes.add(AccountType.SAVINGS);
		accountTypes.add(AccountType.NOTICE);
		accountTypes.add(AccountType.NOTICE_DEPOSIT_7DAY);
		accountTypes.add(AccountType.NOTICE_DEPOSIT_32DAY);
		accountTypes.add(AccountType.NOTICE_DEPOSIT_45DAY);
		return accountTypes;
	}
}

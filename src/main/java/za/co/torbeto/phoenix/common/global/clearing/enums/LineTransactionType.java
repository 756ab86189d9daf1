/*
 * Two-digit transaction type codes, each with display text, resolved from text into an Optional.
 */
package za.co.torbeto.phoenix.common.global.clearing.enums;

import java.util.Arrays;
import java.util.Optional;

public enum LineTransactionType {
    PURCAHSE("00","Purchase"),
    ATM_CASH_WITHDRAWAL("01","ATM Cash Withdrawal"),
    PURCHASE_WITH_CASHBACK("09","Purchase with Cash Back"),
    CASH_DISBURSEMENT("12","Cash Disbursement"),
    CONVENIENCE_CHECK("17","Convenience Check"),
    UNIQUE_TRANSACTION("18","Unique Transaction"),
    FEE_COLLECTION_CREDIT("19","Fee Collection - Credit Transaction Originator"),
    PURCHASE_RETURN("20","Credit - Purchase Return"),
    PAYMENT_TRANSACTION("28","Payment Transaction"),
    FEE_COLLECTION_DEBIT("29","Fee Collection - Debit to Transaction Originator"),
    BALANCE_INQUIRY("30"," Balance Inquiry"),
    PIN_UNBLOCK("91","PIN Unblock"),
    PIN_CHANGE("92","PIN Change"),
    /**
     * Declared after the 9x codes. Declaration order affects only values() and ordinal(), not
     * lookups by code.
     */
    TRANSFER("50","Payment or Balance Transfer");
    private final String valueCode;
    /**
     * Human-readable text returned by getDisplay; lookups never use it.
     */
    private final String display;

    LineTransactionType(String valueCode, String display) {
        this.valueCode = valueCode;
        this.display = display;
    }

    public String getValueCode() {
        return valueCode;
    }

    public String getDisplay() {
        return display;
    }
    /**
     * Matches the exact code string, ignoring case. So 09 gives PURCHASE_WITH_CASHBACK, while 9 or
     * null gives Optional.empty(). The codes are distinct, so at most one constant matches.
     */
    public static Optional<LineTransactionType> fromValueCode(String valueCode){
        return Arrays.stream(LineTransactionType.values())
                .filter(type->type.getValueCode().equalsIgnoreCase(valueCode))
                .findAny();
    }
}

/*
 * Lists the four-character reason codes a pacs.004 return may carry, each constant pairing a code
 * with its text. A constant can be resolved by declaration position, by exact text or by exact
 * code. The text and code lookups scan every constant and return null when nothing matches,
 * including for a null argument.
 */
package za.co.torbeto.phoenix.common.global.swift.enums;

public enum Pacs004CreditTransferRejectReasonCodes
{
    ACCOUNT_ID_INCORRECT("AC01", "Account identifier incorrect (i.e. invalid IBAN)"),
    ACCOUNT_CLOSED("AC04", "Account closed"),
    ACCOUNT_BLOCKED("AC06", "Account Blocked, reason not specified"),
    CREDIT_TRANSFER_FORBIDDEN("AG01", "Credit transfer forbidden on this type of account. (e.g. savings account)"),
    TRANSACTION_CODE_INCORRECT("AG02", "Operation/Transaction code incorrect, invalid file format (Usage rule: To be used to indicate an incorrect ‘operation/transaction’ code)"),
    DUPLICATE_PAYMENT("AM05", "Duplicate payment"),
    ACCOUNT_ADDRESS_INVALID("BE04", "Account address invalid"),
    POSITIVE_ANSWER_TORECALL("FOCR", "Positive answer to the recall"),
    BENEFICIARY_DECEASED("MD07", "Beneficiary deceased"),
    BY_ORDER_OF_BENEFICIARY("MS02", "By order of the beneficiary"),
    REASON_NOT_SPECIFIED("MS03", "Reason not specified"),
    BIC_INCORRECT("RC01", "Bank identifier incorrect (i.e. invalid BIC)"),
    REGULATORY_REASON_1("RR01", "Regulatory reason"),
    REGULATORY_REASON_2("RR02", "Regulatory reason"),
    REGULATORY_REASON_3("RR03", "Regulatory reason"),
    REGULATORY_REASON_4("RR04", "Regulatory reason");

    private final String code;
    private final String text;

    public String getCode() {
        return code;
    }

    public String getText() {
        return text;
    }

    Pacs004CreditTransferRejectReasonCodes(final String c, final String t) {
        code = c;
        text = t;
    }

    @Override
    public String toString()
    {
        return String.format("code=%s, text=%s", code, text);
    }

    /**
     * Ordinal lookup: valid ids are 0 to 15, and id 0 gives ACCOUNT_ID_INCORRECT ("AC01"). Any
     * other id throws ArrayIndexOutOfBoundsException.
     */
    public static Pacs004CreditTransferRejectReasonCodes getPacs004CreditTransferRejectReasonCodesFromInt(final int id)
    {
        return Pacs004CreditTransferRejectReasonCodes.values()[id];
    }

    /**
     * Texts are not unique: REGULATORY_REASON_1 to REGULATORY_REASON_4 all read "Regulatory
     * reason", so this returns REGULATORY_REASON_1 for that text, and the other three can only be
     * reached by code. Matching is exact and case-sensitive.
     */
    public static Pacs004CreditTransferRejectReasonCodes getPacs004CreditTransferRejectReasonCodesFromString(final String text)
    {
        for (final Pacs004CreditTransferRejectReasonCodes type : Pacs004CreditTransferRejectReasonCodes.values())
        {
            if (type.text.equals(text))
            {
                return type;
            }
        }

        return null;
    }

    /**
     * Each constant has a different code, so at most one matches: "RR03" gives
     * REGULATORY_REASON_3, while lower-case "rr03" gives null.
     */
    public static Pacs004CreditTransferRejectReasonCodes getPacs004CreditTransferRejectReasonCodesFromCode(final String code)
    {
        for (final Pacs004CreditTransferRejectReasonCodes type : Pacs004CreditTransferRejectReasonCodes.values())
        {
            if (type.code.equals(code))
            {
                return type;
            }
        }

        return null;
    }
}

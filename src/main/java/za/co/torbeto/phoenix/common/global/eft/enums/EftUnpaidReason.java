/*
 * Reasons a transaction can be marked unpaid, plus NOT_UNPAID when there is no such reason and
 * INTERNAL_ERROR. Every label equals its constant's own name, so getText() and name() return the
 * same string for each value.
 */
package za.co.torbeto.phoenix.common.global.eft.enums;

public enum EftUnpaidReason {
    UNPAID_INVALID_ACCOUNT("UNPAID_INVALID_ACCOUNT"),
    UNPAID_INSUFFICIENT_FUNDS("UNPAID_INSUFFICIENT_FUNDS"),
    UNPAID_LIMITS_EXCEEDED("UNPAID_LIMITS_EXCEEDED"),
    UNPAID_DO_NOT_AUTHORISED("UNPAID_DO_NOT_AUTHORISED"),
    UNPAID_DO_NEW_DISPUTED("UNPAID_DO_NEW_DISPUTED"),
    UNPAID_DO_40_DISPUTED("UNPAID_DO_40_DISPUTED"),
    UNPAID_CMA_TRANSACTION("UNPAID_CMA_TRANSACTION"),
    NOT_UNPAID("NOT_UNPAID"),
    INTERNAL_ERROR("INTERNAL_ERROR"),

    UNPAID_CUST_PAYMENT_STOPPED("UNPAID_CUST_PAYMENT_STOPPED"),
    UNPAID_SEC_REQUEST("UNPAID_SEC_REQUEST"),
    UNPAID_ACCOUNT_FROZEN("UNPAID_ACCOUNT_FROZEN"),
    UNPAID_ACCOUNT_CLOSED("UNPAID_ACCOUNT_CLOSED")
    ;

    private final String text;

    public String getText() {
        return text;
    }

    EftUnpaidReason(String text) {
        this.text = text;
    }
}

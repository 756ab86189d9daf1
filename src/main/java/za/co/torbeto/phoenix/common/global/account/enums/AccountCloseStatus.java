/*
 * Outcomes of an account-close attempt, each with a text that getText and toString both return;
 * most texts equal the constant name, but the last four hold readable sentences.
 */
package za.co.torbeto.phoenix.common.global.account.enums;

public enum AccountCloseStatus {
    ACCOUNT_NOT_FOUND("ACCOUNT_NOT_FOUND"),
    CUSTOMER_NOT_FOUND("CUSTOMER_NOT_FOUND"),
    NOT_A_SAVINGS_ACCOUNT("NOT_A_SAVINGS_ACCOUNT"),
    NOT_A_NOTICE_ACCOUNT("NOT_A_NOTICE_ACCOUNT"),
    ACCOUNT_INACTIVE("ACCOUNT_INACTIVE"),
    ACCOUNT_HARD_HOLD("ACCOUNT_HARD_HOLD"),
    ALREADY_CLOSED("ALREADY_CLOSED"),
    PRIMARY_CHECK_ACC_NOT_FOUND("PRIMARY_CHECK_ACC_NOT_FOUND"),
    PRIMARY_CHECK_ACC_INACTIVE_OR_CLOSED("PRIMARY_CHECK_ACC_INACTIVE_OR_CLOSED"),
    PRIMARY_CHECK_ACC_HARD_HOLD("PRIMARY_CHECK_ACC_HARD_HOLD"),
    UNABLE_TO_CLOSE_INTERNAL_ERROR("UNABLE_TO_CLOSE_INTERNAL_ERROR"),
    CLOSED_NOW("CLOSED_NOW"),
    WILL_BE_CLOSED_TOMORROW("WILL_BE_CLOSED_TOMORROW"),
    /**
     * These four texts differ from their constant names, so passing their toString result to
     * valueOf throws IllegalArgumentException.
     */
    SAVING_ACCOUNT_NOT_CLOSED("Saving account is not closed yet"),
    NOTICE_ACCOUNT_NOT_CLOSED("Notice account is not closed yet"),
    HAVE_AVAILABLE_BALANCE("Balance is there"),
    ACCOUNT_ACTIVE("Account is still active"),
    ;

    private final String text;

    AccountCloseStatus(String text) {
        this.text = text;
    }

    public String getText() {
        return this.text;
    }

    /**
     * Returns the text rather than name(), so logging and string concatenation show the text.
     */
    @Override
    public String toString() {
        return text;
    }
}

/*
 * Lists the periods or bases over which a limit is measured, from per transaction through monthly
 * to account balance. fromString turns stored text back into a constant.
 */
package za.co.torbeto.phoenix.common.global.limits.enums;

/**
 * Enum representing the limits accrual type.
 */
public enum LimitsAccrualType {
    PER_TRANSACTION("PER_TRANSACTION"),
    DAILY("DAILY"),
    MONTHLY("MONTHLY"),
    MINIMUM("MINIMUM"),
    ACCOUNT_BALANCE("ACCOUNT_BALANCE"),
    PER_TRANSACTION_SOURCE("PER_TRANSACTION_SOURCE");

    private final String text;

    public String getText() {
        return text;
    }

    private LimitsAccrualType(final String text) {
        this.text = text;
    }

    /**
     * Convert string to enum
     *
     * @param text String value
     * @return LimitsAccrualType
     */
    public static LimitsAccrualType fromString(String text) {
        // Exact, case-sensitive match on the constant text: "DAILY" gives DAILY, "Daily" gives
        // null, and a null text throws NullPointerException at the switch.
        switch (text) {
            case "PER_TRANSACTION" -> {
                return PER_TRANSACTION;
            }
            case "DAILY" -> {
                return DAILY;
            }
            case "MONTHLY" -> {
                return MONTHLY;
            }
            case "MINIMUM" -> {
                return MINIMUM;
            }
            case "ACCOUNT_BALANCE" -> {
                return ACCOUNT_BALANCE;
            }
            case "PER_TRANSACTION_SOURCE" -> {
                return PER_TRANSACTION_SOURCE;
            }
            // Unrecognised text returns null rather than throwing.
            default -> {
                return null;
            }
        }

    }
}

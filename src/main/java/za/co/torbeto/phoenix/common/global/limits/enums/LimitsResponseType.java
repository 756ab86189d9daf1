/*
 * Enumerates the results a limits check can report: APPROVED, a generic LIMITS_EXCEEDED, and more
 * specific exceeded or below-minimum outcomes split by channel and by accrual period. Each
 * constant carries a text equal to its name, and fromString maps text back to a constant.
 */
package za.co.torbeto.phoenix.common.global.limits.enums;

/**
 * Enum representing the limits response type.
 */
public enum LimitsResponseType {
    APPROVED("APPROVED"),
    // Generic exceeding limit type.
    LIMITS_EXCEEDED("LIMITS_EXCEEDED"),
    LOCAL_LIMIT_EXCEEDED("LOCAL_LIMIT_EXCEEDED"),
    GLOBAL_LIMIT_EXCEEDED("GLOBAL_LIMIT_EXCEEDED"),
    ONLINE_LIMIT_EXCEEDED("ONLINE_LIMIT_EXCEEDED"),
    SDA_LIMIT_EXCEEDED("SDA_LIMIT_EXCEEDED"),
    PER_TXN_LIMITS_EXCEEDED("PER_TXN_LIMITS_EXCEEDED"),
    DAILY_LIMITS_EXCEEDED("DAILY_LIMITS_EXCEEDED"),
    MONTHLY_LIMITS_EXCEEDED("MONTHLY_LIMITS_EXCEEDED"),
    LESS_THAN_MINIMUM_LIMIT("LESS_THAN_MINIMUM_LIMIT");

    private final String text;

    public String getText() {
        return text;
    }

    private LimitsResponseType(final String text) {
        this.text = text;
    }

    /**
     * Declared without static, so it must be called on an existing constant. For example,
     * APPROVED.fromString("DAILY_LIMITS_EXCEEDED") returns DAILY_LIMITS_EXCEEDED; the receiver
     * plays no part in the result.
     */
    public LimitsResponseType fromString(String text) {
        switch (text) {
            case "APPROVED" -> {
                return APPROVED;
            }
            case "LIMITS_EXCEEDED" -> {
                return LIMITS_EXCEEDED;
            }
            case "LOCAL_LIMIT_EXCEEDED" -> {
                return LOCAL_LIMIT_EXCEEDED;
            }
            case "GLOBAL_LIMIT_EXCEEDED" -> {
                return GLOBAL_LIMIT_EXCEEDED;
            }
            case "ONLINE_LIMIT_EXCEEDED" -> {
                return ONLINE_LIMIT_EXCEEDED;
            }
            case "SDA_LIMIT_EXCEEDED" -> {
                return SDA_LIMIT_EXCEEDED;
            }
            case "PER_TXN_LIMITS_EXCEEDED" -> {
                return PER_TXN_LIMITS_EXCEEDED;
            }
            case "DAILY_LIMITS_EXCEEDED" -> {
                return DAILY_LIMITS_EXCEEDED;
            }
            case "MONTHLY_LIMITS_EXCEEDED" -> {
                return MONTHLY_LIMITS_EXCEEDED;
            }
            case "LESS_THAN_MINIMUM_LIMIT" -> {
                return LESS_THAN_MINIMUM_LIMIT;
            }
            // Any text outside the ten names returns null; a null text throws NullPointerException
            // at the switch.
            default -> {
                return null;
            }
        }

    }
}

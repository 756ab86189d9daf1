/*
 * Names the ways interest can accrue. Each constant's text equals its own name, so
 * fromString(getText()) returns the same constant.
 */
package za.co.torbeto.phoenix.common.global.interest.enums;

public enum InterestAccrualType {
    CREDIT("CREDIT"),
    DEBIT("DEBIT"),

    DEFAULT_TYPE("DEFAULT_TYPE");
    private final String text;

    public String getText() {
        return text;
    }

    private InterestAccrualType(final String text) {
        this.text = text;
    }

    /**
     * Matches exact, case-sensitive text. Unknown text returns null, and a null argument throws
     * NullPointerException from the string switch.
     */
    public static InterestAccrualType fromString(String text) {
        switch (text) {
            case "CREDIT":
                return CREDIT;
            case "DEBIT":
                return DEBIT;
            case "DEFAULT_TYPE":
                return DEFAULT_TYPE;
        }
        return null;
    }
}

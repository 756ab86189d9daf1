/*
 * Lists interest kinds. BANDED_VALUE is the only one, and its text equals its name.
 */
package za.co.torbeto.phoenix.common.global.interest.enums;

public enum InterestType {
    BANDED_VALUE("BANDED_VALUE");
    private final String text;

    public String getText() {
        return text;
    }

    private InterestType(final String text) {
        this.text = text;
    }

    /**
     * Any other string, including a lowercase spelling, yields null; a null argument throws
     * NullPointerException.
     */
    public static InterestType fromString(String text) {
        switch (text) {
            case "BANDED_VALUE":
                return BANDED_VALUE;
        }
        return null;
    }
}

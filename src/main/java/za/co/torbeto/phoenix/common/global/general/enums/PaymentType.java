/*
 * Lists payment directions with labels and parses them back from exact label strings.
 */
package za.co.torbeto.phoenix.common.global.general.enums;

public enum PaymentType {

    DEBIT("Debit"),
    CREDIT("Credit")
    ;

    private final String text;

    public String getText() {
        return text;
    }

    PaymentType(String text) {
        this.text = text;
    }
    /**
     * "credit" returns null, and a null argument throws NullPointerException because the switch is
     * on a string.
     */
    public static PaymentType fromString(String text) {
        switch (text) {
            case "Debit":
                return DEBIT;
            case "Credit":
                return CREDIT;
            default:
                return null;
        }
    }
}

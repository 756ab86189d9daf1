/*
 * Lists payment outcomes with labels and parses them back from label strings.
 */
package za.co.torbeto.phoenix.common.global.general.enums;

public enum PaymentResponseType {

    APPROVED("Approved"),
    REVERSED("Reversed")
    ;

    private final String text;

    public String getText() {
        return text;
    }

    PaymentResponseType(String text) {
        this.text = text;
    }

    /**
     * Matches whole labels with case: "approved" returns null, and a null argument throws
     * NullPointerException at the string switch.
     */
    public static PaymentResponseType fromString(String text) {
        switch (text) {
            case "Approved":
                return APPROVED;
            case "Reversed":
                return REVERSED;
            default:
                return null;
        }
    }
}

/*
 * Names the two institutions handled here, each with text equal to its constant name, and maps
 * that text back to the constant.
 */
package za.co.torbeto.phoenix.common.global.interchange.enums;

public enum InstitutionType {

    MASTERCARD("MASTERCARD"),

    SASWITCH("SASWITCH");

    
    public String getText() {
        return this.text;
    }

    private final String text;

    InstitutionType(final String text) {
        this.text = text;
    }

    public static InstitutionType fromString(final String text) {
        // Matching is case-sensitive: "Mastercard" returns null, as does any unlisted text, and
        // null throws NullPointerException.
        switch (text) {
            case "MASTERCARD":
                return InstitutionType.MASTERCARD;
            case "SASWITCH":
                return InstitutionType.SASWITCH;
            default:
                return null;
        }
    }
}

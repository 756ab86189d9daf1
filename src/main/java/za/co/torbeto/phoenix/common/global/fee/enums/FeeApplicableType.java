/*
 * Enum of fee applicability scopes, each paired with a display text that fromString maps back to
 * the constant.
 */
package za.co.torbeto.phoenix.common.global.fee.enums;

public enum FeeApplicableType {

    ON_US("On Us"),
    OFF_US("Off Us"),
    SELF("Self"),
    ALL("All");

    private final String text;

    public String getText() {
        return text;
    }

    FeeApplicableType(String text){
        this.text = text;
    }

    /**
     * Matching on the display text is exact and case-sensitive. Unknown text returns null, and a
     * null argument throws NullPointerException from the string switch.
     */
    public static FeeApplicableType fromString(String text) {

        switch (text) {
            case "On Us":
                return FeeApplicableType.ON_US;
            case "Off Us":
                return FeeApplicableType.OFF_US;
            case "Self":
                return FeeApplicableType.SELF;
            case "All":
                return FeeApplicableType.ALL;
            default:
                return null;
        }
    }
}

/*
 * Enum of fee posting methods, each paired with a text label; fromString reverses getText for all
 * seven labels.
 */
package za.co.torbeto.phoenix.common.global.fee.enums;

public enum PostingFeeType {

    FLAT_VALUE("Flat_Value"),
    /**
     * This label uses a space ("AdValorem Fixed") where the others use underscores, so any stored
     * text must match it exactly.
     */
    ADVALOREM_FIXED("AdValorem Fixed"),
    ADVALOREM_VALUE("AdValorem_Value"),
    ADVALOREM_VALUE_MAX("AdValorem_Value_Max"),
    ADVALOREM_PERCENT("AdValorem_Percent"),
    ADVALOREM_PERCENT_MAX("AdValorem_Percent_Max"),
    BANDED_VALUE("Banded_Value");

    private final String text;


    public String getText() {
        return text;
    }

    PostingFeeType(String text) {
        this.text = text;
    }


    /**
     * Case-sensitive exact match on the label. Unrecognised text returns null rather than
     * throwing, while a null argument throws NullPointerException in the switch.
     */
    public static PostingFeeType fromString(String text) {

        switch (text) {
            case  "Flat_Value" :
                return PostingFeeType.FLAT_VALUE;
            case "AdValorem Fixed":
                return PostingFeeType.ADVALOREM_FIXED;
            case "AdValorem_Value":
                return PostingFeeType.ADVALOREM_VALUE;
            case "AdValorem_Value_Max":
                return PostingFeeType.ADVALOREM_VALUE_MAX;
            case "AdValorem_Percent":
                return PostingFeeType.ADVALOREM_PERCENT;
            case "AdValorem_Percent_Max" :
                return PostingFeeType.ADVALOREM_PERCENT_MAX;
            case "Banded_Value" :
                return PostingFeeType.BANDED_VALUE;
            default:
                return null;
        }
    }
}

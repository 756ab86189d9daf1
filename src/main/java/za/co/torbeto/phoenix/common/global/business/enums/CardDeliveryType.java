/*
 * Enumerates card delivery choices, each carrying a display label. isMember checks a label, and
 * getCardDeliveryTypeFromString maps a label back to its constant; both use an exact,
 * case-sensitive match.
 */
package za.co.torbeto.phoenix.common.global.business.enums;

public enum CardDeliveryType {


    COURIER("Courier"),

    NONE("Don't want card");

    private final String text;

    private CardDeliveryType(final String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }

    public String getText() {
        return text;
    }

    public static boolean isMember(String type) {
        for (CardDeliveryType value : CardDeliveryType.values()) {
            if (value.getText().equals(type))
                return true;
        }
        return false;
    }
    public static CardDeliveryType getCardDeliveryTypeFromString(String type){
        for (CardDeliveryType value : CardDeliveryType.values()) {
            if(value.getText().equals(type))
                return value;
        }
        // Unmatched or null labels reach here, so callers must check for null before use.
        return null;
    }

}

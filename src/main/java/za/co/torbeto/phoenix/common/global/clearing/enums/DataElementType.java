/*
 * Separates a data element from a private data element by a one-letter indicator.
 */
package za.co.torbeto.phoenix.common.global.clearing.enums;

public enum DataElementType {
    DATA_ELEMENT("D"), PRIVATE_DATA_ELEMENT("P");
    private final String indicatorValue;

    public String getIndicatorValue() {
        return indicatorValue;
    }

    DataElementType(String indicatorValue) {
        this.indicatorValue = indicatorValue;
    }

    /**
     * Only D, in either case, gives DATA_ELEMENT. Every other input, including P, unknown letters
     * and null, falls to PRIVATE_DATA_ELEMENT.
     */
    public static DataElementType from(String indicator){
        DataElementType type=DATA_ELEMENT;
        if (type.getIndicatorValue().equalsIgnoreCase(indicator)) return type;
        return PRIVATE_DATA_ELEMENT;
    }
}

/*
 * Originating message format with its numeric identifier.
 */
package za.co.torbeto.phoenix.common.global.clearing.enums;

public enum OriginatingMessageFormat {
    IPM(2),JDF(6);

    private final int value;

    OriginatingMessageFormat(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
    /**
     * Strict lookup: only 2 and 6 succeed. Any other value, such as 3, throws
     * IllegalArgumentException naming that value.
     */
    public static OriginatingMessageFormat from(int value){
        if (value==IPM.value) return IPM;
        else if (value==JDF.value) return JDF;
        else throw new IllegalArgumentException("Unknown Originating File Format : "+value);
    }
}

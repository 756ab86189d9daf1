/*
 * Lists transaction intent categories, each carrying a text equal to its constant name, which
 * toString returns.
 */
package za.co.torbeto.phoenix.common.global.transaction.enums;

public enum TransactionIntentType {

    TRANSACTION("TRANSACTION"),
    INTERCHANGE("INTERCHANGE"),
    FEE("FEE"),
    VAT("VAT"),
    VAT_INTERCHANGE("VAT_INTERCHANGE"),
    FX_MARKUP("FX_MARKUP"),
    UNKNOWN("UNKNOWN");



    public String getText() {
        return this.text;
    }

    TransactionIntentType(String text) {
        this.text = text;
    }

    private final String text;

    @Override
    public String toString() {
        return text;
    }

    /**
     * Looks up by declaration position, so 0 gives TRANSACTION and 6 gives UNKNOWN; any other
     * index throws ArrayIndexOutOfBoundsException, and reordering constants changes what a stored
     * number resolves to.
     */
    public static TransactionIntentType getTransactionIntentTypeInt(int i) { return TransactionIntentType.values()[i]; }

}

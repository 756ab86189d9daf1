/*
 * Gives the reasons a client has no ID document, each with display text that toString also
 * returns.
 */
package za.co.torbeto.phoenix.common.external.enums;

/**
 * Reasons why a client has no ID document.
 */
public enum NoIdDocumentReason {
    NOT_USED("Not Selected"),
    ID_AWAITING("ID Awaiting"),
    ID_LOST("ID Lost"),
    ID_STOLEN("ID Stolen"),
    ID_MINOR("Minor");

    private final String text;

    public String getText() {
        return text;
    }

    NoIdDocumentReason(String text) {
        this.text = text;
    }

    /**
     * Because toString returns the display text, callers must use name() to get the constant name.
     */
    @Override
    public String toString() {
        return text;
    }

    public static NoIdDocumentReason getNoIdDocumentReasonFromInt(int reasonIndex) {
        // The index is the declaration position, so 2 gives ID_LOST. An index below 0 or above 4
        // throws ArrayIndexOutOfBoundsException.
        return NoIdDocumentReason.values()[reasonIndex];
    }

    public static boolean isMember(String nameToCheck) {
        NoIdDocumentReason[] values = NoIdDocumentReason.values();
        for (NoIdDocumentReason sym: values) {
            // Compares the display text, not the constant name, and is case-sensitive: "Minor"
            // matches but "ID_MINOR" does not. A null argument returns false.
            if (sym.text.equals(nameToCheck)) return true;
        }
        return false;
    }
}

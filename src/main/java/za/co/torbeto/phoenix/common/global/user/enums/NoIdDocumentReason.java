/*
 * Lists the reasons a person may have no identity document, each with a display label that getText
 * and toString return, plus lookups by position and by label.
 */
package za.co.torbeto.phoenix.common.global.user.enums;

public enum NoIdDocumentReason {

    NOT_USED("Not Selected"),
    ID_AWAITING("ID Awaiting"), //    ID is awaiting issue
    ID_LOST("ID Lost"), //    ID is lost
    ID_STOLEN("ID Stolen"), //    ID is stolen
    ID_MINOR("Minor");  //    A minor

    private final String text;

    public String getText() {
        return text;
    }

    NoIdDocumentReason(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }

    /**
     * Maps an index to a constant by declaration order, so 0 gives NOT_USED and 4 gives ID_MINOR;
     * an index outside 0..4 throws ArrayIndexOutOfBoundsException, and reordering the constants
     * changes the mapping.
     */
    public static NoIdDocumentReason getNoIdDocumentReasonFromInt(int index) {
        return NoIdDocumentReason.values()[index];
    }

    public static boolean isMember(String name) {
        NoIdDocumentReason[] enums = NoIdDocumentReason.values();
        for (NoIdDocumentReason aEnum : enums) {
            // Compares against the display label, not the constant name, and case-sensitively: "ID
            // Lost" is a member but "ID_LOST" is not.
            if (aEnum.text.equals(name)) {
                return true;
            }
        }
        return false;
    }
}

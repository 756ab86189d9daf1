package za.co.talderex.priviro.enums;

/**
 * Class to provide the object representations for the reason why the client
 * may not have ID cards at this point
 */

public enum ZeroNoIdDocReason {
    /**
     * Its text "Not Selected" is what toString gives for this constant.
     */
    NOT_USED("Not Selected", 0),
    ID_AWAITING("Id Awaiting",1),
    ID_LOST("Id Lost", 2),
    ID_STOLEN("Id Stolen",3),
    ID_MINOR("Minor", 4);

    private int intValue;
    private String stringValue;

    private ZeroNoIdDocReason(String s, int i) {
        this.intValue    = i;
        this.stringValue = s;
    }

    /**
     * Method for retrieving the correct enum by the string that it holds or by its name
     *
     * @param reason {String} - the string representation to retrieve the corresponding enum
     * @return {ZeroNoIdDocReason}
     */
    public static ZeroNoIdDocReason getEnum(String reason) {
        // Accepts either the display text or the constant name, both ignoring case, so "id lost"
        // and "ID_LOST" both give ID_LOST. The first match in declaration order wins; null gives
        // null.
        for (ZeroNoIdDocReason r : ZeroNoIdDocReason.values()) {
            if (r.stringValue.equalsIgnoreCase(reason) ||
                    r.name().equalsIgnoreCase(reason)) {
                return r;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return this.stringValue;
    }
}

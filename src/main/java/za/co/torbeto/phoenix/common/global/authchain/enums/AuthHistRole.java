/*
 * Labels the role of a party in an authorisation history entry, each constant carrying a display
 * label.
 */
package za.co.torbeto.phoenix.common.global.authchain.enums;

public enum AuthHistRole {
    AUTHORISES("Authorises"),
    OWNER("Owner"),
    FINANCE("Financial Support"),
    HR("HR Support"),
    MO("Mandated Official"),
    SYSTEM("System");

    private final String text;

    AuthHistRole(final String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }

    /**
     * Looks the role up by ordinal, so 4 gives MO. Reordering the constants changes stored
     * mappings, and a position outside 0 to 5 throws ArrayIndexOutOfBoundsException.
     */
    public static AuthHistRole getAuthHistRoleFromInt(int position){
        return AuthHistRole.values()[position];
    }

    public String getText() {
        return text;
    }
}

/*
 * Legal forms a business can take, each with a display title used by getText and toString. Title
 * lookups are exact and case-sensitive, while getBusinessTypeFromInt selects by declaration
 * position.
 */
package za.co.talderex.priviro.enums;

public enum ZeroBusinessTypes {

    CC_CLOSED_CORPORATION ("Closed Corporation", 0),
    PARTNERSHIP("Partnership", 1),
    PTY_LTD("Pty (Ltd)", 2),
    SOLE_OWNER("Sole Owner", 3),
    TRUST("Trust", 4);

    private int intValue;
    private String stringValue;

    public String getText() {
        return stringValue;
    }

    ZeroBusinessTypes(String title, int order){
        stringValue = title;
    }


    @Override
    public String toString(){
        return stringValue;
    }

    /**
     * Indexes values() directly, so 0 gives CC_CLOSED_CORPORATION and 4 gives TRUST; anything
     * outside 0 to 4 throws ArrayIndexOutOfBoundsException.
     */
    public static ZeroBusinessTypes getBusinessTypeFromInt(int order) {
        return ZeroBusinessTypes.values()[order];
    }


    public static boolean isMember(String string) {
        for (ZeroBusinessTypes zeroBusinessTypes : ZeroBusinessTypes.values()) {
            if (zeroBusinessTypes.stringValue.equals(string)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when no title matches exactly, including null or differently cased input such
     * as "trust".
     */
    public static ZeroBusinessTypes getEnum(String businessType) {
        for (ZeroBusinessTypes businessTypes : ZeroBusinessTypes.values()) {
            if (businessTypes.stringValue.equals(businessType)) {
                return businessTypes;
            }
        }
        return null;
    }
}

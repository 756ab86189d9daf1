/*
 * Lists the kinds of property an address can be, each with a display label. It converts a label or
 * an ordinal back to a constant and returns null, not an exception, when nothing matches.
 */
package za.co.torbeto.phoenix.common.global.general.enums;

import za.co.torbeto.phoenix.common.global.util.StringUtil;

public enum AddressCategory {

    NONE("Please select"),
    HOUSE("House"),
    COMPOUND("Flat/Apartment/Townhouse"),
    FARM("Farm"),
    OFFICE("Office"),
    FACTORY("Factory"),
    ;

    private final static AddressCategory[] VALUES = AddressCategory.values();
    private final static int SIZE = VALUES.length;

    /**
     * Matches the display label ignoring case, not the constant name: "farm" gives FARM,
     * "COMPOUND" gives null. Input rejected by StringUtil.notNullOrEmpty returns null without a
     * scan.
     */
    public static AddressCategory fromString(String s) {
        if (StringUtil.notNullOrEmpty(s)) {
            for (AddressCategory i : AddressCategory.values()) {
                if (i.getText().equalsIgnoreCase(s)) {
                    return i;
                }
            }
        }
        return null;
    }

    /**
     * Uses the cached VALUES array; out-of-range ordinals such as -1 or 6 return null.
     */
    public static AddressCategory fromOrdinal(int ordinal) {
        if (ordinal >= 0 && ordinal < SIZE) {
            return VALUES[ordinal];
        }
        return null;
    }

    private final String text;

    AddressCategory(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}

/*
 * Named icons, each with a name string and a number, plus a mapping from some of them to Android
 * drawable resource ids in R. getEnum matches a name to a constant, and returnIconVal turns a
 * constant into the drawable id used for display.
 */
package za.co.talderex.priviro.enums;

import za.co.talderex.priviro.R;

public enum ZeroIcons {

    CURRENT("ic_current", 0),
    SAVINGS("ic_savings", 1),
    FIXEDTERM("ic_fixedterm", 2),
    STOKVELSAVE("ic_stokvelsave",3),
    STOKVELACC("ic_stokvelacc", 4),
    STOKVELSELF("ic_stokvelself", 5),
    CALCULATOR("ic_calculator", 6),
    CLOCK("ic_clock", 7),
    CALENDAR("ic_calendar", 8),
    BORDER("ic_border", 9),
    MENU_BLACK("ic_menu_black", 10),
    MENU_RED("ic_menu_red", 11),
    CURRENT_ON("ic_current_on", 12);

    private String stringValue;
    private int intValue;

    // Make me a Enum object
    private ZeroIcons(String s, int i) {
        this.stringValue = s;
        this.intValue    = i;
    }

    // Get me the corresponding Enum object
    public static ZeroIcons getEnum(String enumName){
        // Matching ignores case, so "IC_SAVINGS" finds SAVINGS; no match or null input gives null.
        ZeroIcons[] iconList = ZeroIcons.values();
        for (ZeroIcons icons : iconList) {
            if (icons.stringValue.equalsIgnoreCase(enumName)){
                return icons;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return stringValue;
    }

    /**
     * Only CURRENT, SAVINGS, FIXEDTERM, MENU_BLACK, MENU_RED and CURRENT_ON get a drawable, and
     * every other constant keeps the initial 0. Passing null throws NullPointerException because
     * the switch dereferences it.
     */
    public static int returnIconVal(ZeroIcons zeroIcons) {
        int iconVal = 0;
        switch (zeroIcons)
        {
            case CURRENT:
                iconVal = R.drawable.ic_bank_flower;
            break;

            case SAVINGS:
                iconVal = R.drawable.ic_lock_open;
            break;

            case FIXEDTERM:
                iconVal = R.drawable.ic_lock_closed;
            break;

            case MENU_BLACK:
                iconVal = R.drawable.ic_threedots;
            break;

            case MENU_RED:
                iconVal = R.drawable.ic_threedots_red;
            break;

            // CURRENT_ON gets the same drawable as CURRENT.
            case CURRENT_ON:
                iconVal = R.drawable.ic_bank_flower;
            break;
        }

        return iconVal;
    }
}

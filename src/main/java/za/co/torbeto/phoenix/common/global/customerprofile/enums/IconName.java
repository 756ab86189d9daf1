/*
 * Maps account icon names to text keys; toString returns the key, for example "ic_savings", rather
 * than the constant name.
 */
package za.co.torbeto.phoenix.common.global.customerprofile.enums;

public enum IconName {
    CURRENT("ic_current"),
    SAVINGS("ic_savings"),
    FIXEDTERM("ic_fixedterm"),
    STOKVEL_SAVE("ic_stokvelsave"),
    STOKVEL_ACCESS("ic_stokvelacc"),
    STOKVEL_SELF("ic_stokvelself"),
    CALCULATOR("ic_calculator"),
    CLOCK("ic_clock"),
    CALENDAR("ic_calendar"),
    CLOSED("ic_closed"),
    CURRENT_ON("ic_current_on");

    private final String text;

    public String getText() {
        return text;
    }

    IconName( String text) {
        this.text = text;
    }


    public String toString() {
        return this.text;
    }

    /**
     * Index 0 gives CURRENT and 10 gives CURRENT_ON; values() builds a new array on each call, and
     * an index outside 0 to 10 throws ArrayIndexOutOfBoundsException.
     */
    public static IconName getIconNameFromInt(int index) {
        return IconName.values()[index];
    }
}

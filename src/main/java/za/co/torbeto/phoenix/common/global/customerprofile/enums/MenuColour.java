/*
 * Maps the same six colours, in the same order as FrameColour, to menu text keys, so one index
 * selects matching colours in both.
 */
package za.co.torbeto.phoenix.common.global.customerprofile.enums;

public enum MenuColour {
    RED("ic_menu_red"),
    BLACK("ic_menu_black"),
    GREY("ic_menu_grey"),
    BLUE("ic_menu_blue"),
    ORANGE("ic_menu_orange"),
    TURQUOISE("ic_menu_turquoise");

    private final String text;

    public String getText() {
        return text;
    }

    MenuColour(String text) {
        this.text = text;
    }


    public String toString() {
        return this.text;
    }

    /**
     * Looks up by declaration order; an index outside 0 to 5 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static MenuColour getMenuColourFromInt(int index) {
        return MenuColour.values()[index];
    }
}

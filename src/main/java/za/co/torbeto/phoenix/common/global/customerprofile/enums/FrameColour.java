/*
 * Maps six frame colours to text keys; toString returns the key, for example "color_red", rather
 * than the constant name.
 */
package za.co.torbeto.phoenix.common.global.customerprofile.enums;

public enum FrameColour {
    RED("color_red"),
    BLACK("color_black"),
    GREY("color_grey"),
    BLUE("color_blue"),
    ORANGE("color_orange"),
    TURQUOISE("color_turquoise");

    private final String text;

    public String getText() {
        return text;
    }

    FrameColour(String text) {
        this.text = text;
    }


    public String toString() {
        return this.text;
    }

    /**
     * Looks up by declaration order, so reordering constants changes results; an index outside 0
     * to 5 throws ArrayIndexOutOfBoundsException.
     */
    public static FrameColour getFrameColourFromInt(int index) {
        return FrameColour.values()[index];
    }
}

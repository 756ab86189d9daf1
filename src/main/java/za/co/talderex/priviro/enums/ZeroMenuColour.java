/*
 * Colour choices, each holding a colour key string and a number from 0 to 5; getEnum finds a
 * constant by key, toString returns the key and toInteger returns the number.
 */
package za.co.talderex.priviro.enums;

/**
 * Class file to provide enums for the type of colors to use for this application
 */

public enum ZeroMenuColour {
    RED("color_red", 0),
    BLACK("color_black",1),
    GREY("color_grey",2),
    BLUE("color_blue",3),
    ORANGE("color_orange",4),
    TURQUOISE("color_turquoise",5);

    private int intValue;
    private String stringValue;

    private ZeroMenuColour(String s, int i) {
        this.intValue    = i;
        this.stringValue = s;
    }

    public static ZeroMenuColour getEnum(String menuColour) {
        // "COLOR_BLUE" matches BLUE because case is ignored; null or an unknown key gives null.
        ZeroMenuColour[] zeroMenuColours = ZeroMenuColour.values();
        for (ZeroMenuColour colour : zeroMenuColours) {
            if (colour.stringValue.equalsIgnoreCase(menuColour)){
                return colour;
            }
        }
        return null;
    }

    @Override
    public String toString() { return stringValue; }

    /**
     * Returns the constructor's number, for example 3 for BLUE, which here equals ordinal().
     */
    public int toInteger() { return intValue; }
}

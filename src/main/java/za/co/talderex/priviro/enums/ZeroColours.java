/*
 * Tile colours, each named by a colour key string and a number matching its ordinal. getEnum turns
 * a key back into a constant, and border maps a constant to a drawable resource id for the tile's
 * border.
 */
package za.co.talderex.priviro.enums;

import za.co.talderex.priviro.R;

public enum ZeroColours {

    RED("color_red", 0),
    BLACK("color_black", 1),
    GREY("color_grey", 2),
    BLUE("color_blue", 3),
    ORANGE("color_amber", 4),
    TURQUOISE("color_turquoise", 5),
    DEFAULT("color_default", 6),
    TRANSPARENT("color_transparent", 7),
    WHITE("color_white", 8);

    private int intValue;
    private String stringValue;

    ZeroColours(String colorName, int colorValue){
        intValue = colorValue;
        stringValue = colorName;
    }

    /**
     * The key match ignores case, e.g. "COLOR_AMBER" gives ORANGE; unknown or null keys return
     * null.
     */
    public static ZeroColours getEnum(String color){
        for(ZeroColours aEnum : values()){
            if (aEnum.stringValue.equalsIgnoreCase(color)) {
                return aEnum;
            }
        }
        return null;
    }

    public String toString(){
        return stringValue;
    }

    /**
     * BLACK and DEFAULT have no case of their own and fall through to the black border; a null
     * argument throws NullPointerException from the switch.
     */
    public static int border(ZeroColours thisColor) {
        switch (thisColor){
            case RED:
                return R.drawable.tile_border_red;
            case GREY:
                return R.drawable.tile_border_grey;
            case BLUE:
                return R.drawable.tile_border_blue;
            case ORANGE:
                return R.drawable.tile_border_orange;
            case TURQUOISE:
                return R.drawable.tile_border_turquoise;
            case TRANSPARENT:
                return R.drawable.tile_border_transparent;
            case WHITE:
                return R.drawable.tile_border_white;
            default:
                return R.drawable.tile_border_black;
        }
    }

}

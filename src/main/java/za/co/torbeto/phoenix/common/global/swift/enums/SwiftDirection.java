/*
 * Names the direction of a SWIFT message, with text equal to each constant's name. Constants
 * resolve by declaration position (0 to 2; other ids throw ArrayIndexOutOfBoundsException) or by
 * exact, case-sensitive text, which returns null when nothing matches.
 */
package za.co.torbeto.phoenix.common.global.swift.enums;

public enum SwiftDirection {
    BZ_RECEIVED("BZ_RECEIVED"),
    BZ_SENT("BZ_SENT"),
    UNKNOWN("UNKNOWN");

    private final String text;

    public String getText() {
        return text;
    }

    SwiftDirection(String t) {
        text = t;
    }

    public static SwiftDirection getSwiftDirectionFromInt(final int id)
    {
        return SwiftDirection.values()[id];
    }

    public static SwiftDirection getSwiftDirectionFromString(final String text)
    {
        for (final SwiftDirection type : SwiftDirection.values())
        {
            if (type.text.equals(text))
            {
                return type;
            }
        }

        return null;
    }
}

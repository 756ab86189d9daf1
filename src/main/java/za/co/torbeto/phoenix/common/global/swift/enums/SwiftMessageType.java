/*
 * Lists the message types that SAMOSRecCode.validRecCodeForTransaction checks REC codes against,
 * each with text equal to its name. Lookup is by declaration position (0 to 2) or by exact text,
 * returning null for an unmatched or null text.
 */
package za.co.torbeto.phoenix.common.global.swift.enums;

public enum SwiftMessageType {
    MT103("MT103"),
    MT202("MT202"),
    SAMOS("SAMOS");

    private final String text;

    public String getText() {
        return text;
    }

    SwiftMessageType(String t) {
        text = t;
    }

    public static SwiftMessageType getSwiftMessageTypeFromInt(final int id)
    {
        return SwiftMessageType.values()[id];
    }

    public static SwiftMessageType getSwiftMessageTypeFromString(final String text)
    {
        for (final SwiftMessageType type : SwiftMessageType.values())
        {
            if (type.text.equals(text))
            {
                return type;
            }
        }

        return null;
    }
}

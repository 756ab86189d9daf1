/*
 * Lists the statuses a SWIFT message can hold, each with text used to convert to and from strings.
 * Lookup is by declaration position (0 to 13) or by exact text, returning null when no text
 * matches.
 */
package za.co.torbeto.phoenix.common.global.swift.enums;

public enum SwiftStatus {
    PENDING("Pending"),
    SETTLED("Settled"),
    EXPIRED("Expired"),
    REJECTED("Rejected"),
    ERROR("Error"),
    INTRANSIT("Intransit"),
    SAVED("Saved"),
    RETRIED("Retried"),
    UNPROCESSED("Unprocessed"),
    PROCESSED("Processed"),
    FUNDS_RETURNED("FUNDS_RETURNED"),
    SEND_PACS004("SEND_PACS004"),
    TREASURY_BILLS("TREASURY_BILLS"),
    BATCH_SETTLEMENT("BATCH_SETTLEMENT");

    private final String text;

    public String getText() {
        return text;
    }

    SwiftStatus(String t) {
        text = t;
    }

    public static SwiftStatus getSwiftStatusFromInt(final int id)
    {
        return SwiftStatus.values()[id];
    }

    /**
     * Text casing is mixed, so matching must be exact: "Pending" gives PENDING but "PENDING" gives
     * null, while FUNDS_RETURNED must be given in upper case with its underscore.
     */
    public static SwiftStatus getSwiftStatusFromString(final String text)
    {
        for (final SwiftStatus type : SwiftStatus.values())
        {
            if (type.text.equals(text))
            {
                return type;
            }
        }

        return null;
    }
}

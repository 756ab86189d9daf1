/*
 * ID document kinds, each with a description. fromString accepts both the descriptions and a
 * second spelling per kind. isMember checks only the descriptions, through a map built once at
 * class load.
 */
package za.co.torbeto.phoenix.common.global.customer.enums;

import java.util.HashMap;
import java.util.Map;

public enum IdDocType {
    ID_BOOK("ID book"),
    ID_CARD_FRONT("ID card - front"),
    ID_CARD_BACK("ID card - back"),
    TEMPORARY_ID_DOCUMENT("Temporary ID document"),
    DRIVERS_LICENSE_FRONT("Driving licence - front"),
    DRIVERS_LICENSE_BACK("Driving licence - back"),
    TEMPORARY_DRIVERS_LICENSE("Temporary Driving license"),
    PASSPORT("Passport"),
    BIRTH_CERTIFICATE("Birth certificate");

    /**
     * Filled by the static block below from each constant's description; it is not wrapped, so it
     * stays mutable.
     */
    private static final Map<String, IdDocType> ID_DOC_TYPE_MAP = new HashMap<>();
    static {
        for (IdDocType idDocType : IdDocType.values()) {
            ID_DOC_TYPE_MAP.put(idDocType.description, idDocType);
        }
    }

    private final String description;

	IdDocType(final String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public static IdDocType fromString(final String description) {
        // Two spellings per kind map to the same constant: "ID Book" and "ID book" both give
        // ID_BOOK. Matching is case-sensitive; null throws NullPointerException, and unmatched
        // text gives null.
        switch (description) {
            case "ID Book" : return ID_BOOK;
            case "ID book" : return ID_BOOK;

            case "Id Card Front" : return ID_CARD_FRONT;
            case "ID card - front" : return ID_CARD_FRONT;

            case "Id Card Back" : return ID_CARD_BACK;
            case "ID card - back" : return ID_CARD_BACK;

            case "Temporary ID Document" : return TEMPORARY_ID_DOCUMENT;
            case "Temporary ID document" : return TEMPORARY_ID_DOCUMENT;

            case "Driver's license Front" : return DRIVERS_LICENSE_FRONT;
            case "Driving licence - front" : return DRIVERS_LICENSE_FRONT;

            case "Driver's license Back" : return DRIVERS_LICENSE_BACK;
            case "Driving licence - back" : return DRIVERS_LICENSE_BACK;

            case "Temporary Drivers license" : return TEMPORARY_DRIVERS_LICENSE;
            case "Temporary Driving license" : return TEMPORARY_DRIVERS_LICENSE;

            case "Passport" : return PASSPORT;
            case "Birth certificate" : return BIRTH_CERTIFICATE;

            default: return null;
        }
    }

    public static boolean isMember(String description) {
        // isMember("ID Book") is false even though fromString("ID Book") returns ID_BOOK; null
        // gives false, because HashMap allows null lookups.
        return ID_DOC_TYPE_MAP.containsKey(description);
    }
}

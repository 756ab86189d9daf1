/*
 * Maps each business address ownership choice to its display text. It can be looked up by exact
 * text through a map built once at class load, or by ordinal position.
 */
package za.co.torbeto.phoenix.common.global.customer.enums;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public enum BusinessAddressOwnership {
    NO_SELECTION("Please select"),
    TENANT("Rented from a landlord"),
    CO_HABITANT("Sharing with others (co-habitant)"),
    SUB_LEASE("Sub-lease"),
    OWNER("Own property");

    /**
     * Cached constant count that bounds getTextFromOrdinal, so no array is needed just to check
     * the range.
     */
    private static final int SIZE = BusinessAddressOwnership.values().length;
    private static final Map<String, BusinessAddressOwnership> BUSINESS_ADDRESS_OWNERSHIP_MAP;

    static {
            Map<String, BusinessAddressOwnership> map = new HashMap<>();
            for (BusinessAddressOwnership addressOwnership : BusinessAddressOwnership.values()) {
                map.put(addressOwnership.getText(), addressOwnership);
            }
            // Wrapped unmodifiable so the shared lookup cannot change after class initialisation.
            BUSINESS_ADDRESS_OWNERSHIP_MAP = Collections.unmodifiableMap(map);
    }

    private final String text;

    BusinessAddressOwnership(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public static BusinessAddressOwnership fromString(String text) {
        // Exact, case-sensitive match on display text; unknown text or null gives null, since
        // HashMap accepts a null key.
        return BUSINESS_ADDRESS_OWNERSHIP_MAP.get(text);
    }

    public static String getTextFromOrdinal(Integer ordinal) {
        // Example: ordinal 4 gives "Own property"; 5, -1 or null give null.
        if (ordinal == null || ordinal < 0 || ordinal >= SIZE) { return null; }
        return BusinessAddressOwnership.values()[ordinal].getText();
    }
}

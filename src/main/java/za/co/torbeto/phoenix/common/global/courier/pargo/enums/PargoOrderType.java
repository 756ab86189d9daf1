/*
 * Pairs each order type code with a readable label and resolves codes back to constants regardless
 * of case.
 */
package za.co.torbeto.phoenix.common.global.courier.pargo.enums;

public enum PargoOrderType {
    WAREHOUSE_TO_PICKUP_POINT("W2P", "Warehouse to Pickup Point"),
    WAREHOUSE_TO_DOOR("W2D", "Warehouse to Door"),
    /**
     * The code carries a suffix, so only the full "NP2P_CHILD" resolves to this constant. "NP2P"
     * on its own gives null.
     */
    NON_PERSONALISED_TO_PICKUP_POINT("NP2P_CHILD", "Non-Personalised to Pickup-point"),
    PICKUP_POINT_TO_WAREHOUSE("P2W_RETURN", "Return to Warehouse"),
    ;

    private final String code;
    private final String value;

    PargoOrderType(String code, String value) {
        this.code = code;
        this.value = value;
    }

    public String getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }

    /**
     * Checks each constant's code in turn with equalsIgnoreCase, so "w2p" resolves to
     * WAREHOUSE_TO_PICKUP_POINT. A null or unknown code returns null, which callers must handle.
     */
    public static PargoOrderType from(String code) {
        if (WAREHOUSE_TO_PICKUP_POINT.getCode().equalsIgnoreCase(code)) {
            return WAREHOUSE_TO_PICKUP_POINT;
        }

        if (WAREHOUSE_TO_DOOR.getCode().equalsIgnoreCase(code)) {
            return WAREHOUSE_TO_DOOR;
        }

        if (NON_PERSONALISED_TO_PICKUP_POINT.getCode().equalsIgnoreCase(code)) {
            return NON_PERSONALISED_TO_PICKUP_POINT;
        }

        if (PICKUP_POINT_TO_WAREHOUSE.getCode().equalsIgnoreCase(code)) {
            return PICKUP_POINT_TO_WAREHOUSE;
        }

        return null;
    }
}

/*
 * Pairs each order status code with a readable label and resolves incoming codes back to their
 * constants.
 */
package za.co.torbeto.phoenix.common.global.courier.pargo.enums;

public enum PargoOrderStatus {
    REGISTERED("10", "Registered"),
    COLLECTED("20", "Collected for Delivery"),
    AT_DEPOT("30", "At Depot"),
    ON_WAY_TO_DESTINATION("50", "In Vehicle - On Way to Destination"),
    ESCALATION("100", "Escalation"),
    ;

    private final String code;
    private final String value;

    PargoOrderStatus(String code, String value) {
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
     * Compares the argument with each constant's code in declaration order. A null or unlisted
     * code, such as "40", matches nothing and returns null rather than throwing, so callers must
     * check the result. Ignoring case makes no difference here, because every code is numeric.
     */
    public static PargoOrderStatus from(String code) {
        if (REGISTERED.getCode().equalsIgnoreCase(code)) {
            return REGISTERED;
        }

        if (COLLECTED.getCode().equalsIgnoreCase(code)) {
            return COLLECTED;
        }

        if (AT_DEPOT.getCode().equalsIgnoreCase(code)) {
            return AT_DEPOT;
        }

        if (ON_WAY_TO_DESTINATION.getCode().equalsIgnoreCase(code)) {
            return ON_WAY_TO_DESTINATION;
        }

        if (ESCALATION.getCode().equalsIgnoreCase(code)) {
            return ESCALATION;
        }

        return null;
    }
}

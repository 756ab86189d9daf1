/*
 * Names the product kinds a limit can apply to. Each constant holds a text equal to its own name,
 * and fromString maps that text back to the constant.
 */
package za.co.torbeto.phoenix.common.global.limits.enums;

/**
 * Enum representing the limit applicable types (products) for limits.
 */
public enum LimitApplicableType {
    BZ_SEND_MONEY("BZ_SEND_MONEY"),
    QR_PAY("QR_PAY"),
    BUY("BUY"),
    BUY_ELECTRICITY("BUY_ELECTRICITY"),
    BUY_AIRTIME("BUY_AIRTIME"),
    CARD_ATM_LOCAL("CARD_ATM_LOCAL"),
    CARD_ATM_GLOBAL("CARD_ATM_GLOBAL"),
    CARD_PURCHASE_LOCAL("CARD_PURCHASE_LOCAL"),
    CARD_PURCHASE_GLOBAL("CARD_PURCHASE_GLOBAL"),
    CARD_PURCHASE_ONLINE("CARD_PURCHASE_ONLINE"),
    KYC("KYC");

    /**
     * Same spelling as the constant name, so getText() and name() give equal strings for every
     * constant.
     */
    private final String text;

    private LimitApplicableType(final String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /**
     * Parse string to enum value.
     *
     * @param text String value
     * @return LimitApplicableType
     */
    public static LimitApplicableType fromString(String text) {
        // Matching is exact and case-sensitive: "BUY" returns BUY, but "buy" or "BUY " fall to
        // default and return null. A null argument throws NullPointerException from the switch
        // itself rather than returning null.
        switch (text) {
            case "BZ_SEND_MONEY" -> {
                return BZ_SEND_MONEY;
            }
            case "QR_PAY" -> {
                return QR_PAY;
            }
            case "BUY" -> {
                return BUY;
            }
            case "BUY_ELECTRICITY" -> {
                return BUY_ELECTRICITY;
            }
            case "BUY_AIRTIME" -> {
                return BUY_AIRTIME;
            }
            case "CARD_ATM_LOCAL" -> {
                return CARD_ATM_LOCAL;
            }
            case "CARD_ATM_GLOBAL" -> {
                return CARD_ATM_GLOBAL;
            }
            case "CARD_PURCHASE_LOCAL" -> {
                return CARD_PURCHASE_LOCAL;
            }
            case "CARD_PURCHASE_GLOBAL" -> {
                return CARD_PURCHASE_GLOBAL;
            }
            case "CARD_PURCHASE_ONLINE" -> {
                return CARD_PURCHASE_ONLINE;
            }
            case "KYC" -> {
                return KYC;
            }
            // Unknown text yields null instead of an exception, unlike valueOf, so callers must
            // null-check the result.
            default -> {
                return null;
            }
        }

    }
}

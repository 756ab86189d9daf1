/*
 * Lists product types, each with a text equal to its constant name, and turns such strings back
 * into constants through fromString.
 */
package za.co.torbeto.phoenix.common.global.transaction.enums;

public enum TransactionProductType {

    BZ_SEND_MONEY("BZ_SEND_MONEY"),
    QR_PAY ("QR_PAY"),
    QR_RECEIVE ("QR_RECEIVE"),
    BUY ("BUY"),
    CARD ("CARD"),
    KYC ("KYC"),
    PAY ("PAY"),
    SMS_NOTIFICATION ("SMS_NOTIFICATION"),
    EMAIL_NOTIFICATION ("EMAIL_NOTIFICATION"),
    ALL_NOTIFICATIONS ("ALL_NOTIFICATIONS"),

    ;

    private final String text;



    TransactionProductType(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }



    /**
     * Matching is exact and case-sensitive, so "qr_pay" returns null instead of throwing the way
     * valueOf would. A null argument throws NullPointerException because a String switch
     * dereferences it. A new constant needs its own case here, or its text maps to null.
     */
    public static TransactionProductType fromString(String productType) {
        switch (productType) {
            case "BZ_SEND_MONEY":
                return BZ_SEND_MONEY;
            case "QR_PAY":
                return QR_PAY;
            case "QR_RECEIVE":
                return QR_RECEIVE;
            case "BUY":
                return BUY;
            case "CARD":
                return CARD;
            case "KYC":
                return KYC;
            case "PAY":
                return PAY;
            case "SMS_NOTIFICATION":
                return SMS_NOTIFICATION;
            case "EMAIL_NOTIFICATION":
                return EMAIL_NOTIFICATION;
            case "ALL_NOTIFICATIONS":
                return ALL_NOTIFICATIONS;
            default:
                // Unrecognised product type
                return null;
        }
    }
}

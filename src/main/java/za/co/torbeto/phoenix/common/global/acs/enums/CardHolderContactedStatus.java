/*
 * Outcomes of an attempt to reach a cardholder, each pairing a numeric-string code with a readable
 * description.
 */
package za.co.torbeto.phoenix.common.global.acs.enums;

public enum CardHolderContactedStatus {
        SUCCESSFUL("0", " successful (push sent, awaiting response)"),
        SSL_AUTHENTICATION_FAILED("1", "ssl authentication failed"),
        INVALID_CARD("2", "invalid card"),
        CONTACT_TO_MOBILE_APP_FAILED("3", "contact to mobile app failed"),
        GENERAL_ERROR("4", "General error");

    /**
     * There is no lookup from code here, so callers must compare getCode() themselves. The
     * SUCCESSFUL description begins with a space, which is kept wherever it is shown.
     */
    CardHolderContactedStatus(String code, String description) {
        this.code = code;
        this.description = description;
    }

    private final String code;
    private final String description;

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}

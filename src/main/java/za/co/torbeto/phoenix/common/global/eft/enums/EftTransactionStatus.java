/*
 * Lists the states an EFT transaction can be in, each with a readable label from getText. name()
 * and valueOf() use the constant name, not the label.
 */
package za.co.torbeto.phoenix.common.global.eft.enums;

public enum EftTransactionStatus {
    QUEUED("Queued"),
    AWAITING_ACK("Awaiting acknowledgment"),
    PROCESSED("Processed"),
    SETTLED("Settled"),
    DO_UNVERIFIED("DO Unverified"),
    DO_VERIFIED("DO Verified"),
    DO_VERIFIED_INSUFF_FUNDS("DO Verified Insuff Funds"),
    DISPUTED("Disputed")
    ;

    private final String text;

    EftTransactionStatus(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}

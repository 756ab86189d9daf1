/*
 * Lists the ways a card transaction can be presented, each flagged for EMV and 3DS compliance.
 */
package za.co.torbeto.phoenix.common.global.card.enums;

public enum CardTransactionMethod {
    /**
     * EMV-compliant methods: TAP, DIP, ECOMMERCE_DSRP and OFFLINE_DIP. ONLINE_3DS is the only
     * 3DS-compliant method.
     */
    TAP(true, false),
    DIP(true, false),
    ONLINE_3DS(false, true),
    ONLINE_NON_3DS(false, false),
    MAGSTRIPE(false, false),
    MANUAL(false, false),
    SWIPE(false, false),
    UNKNOWN(false, false),
    ECOMMERCE_DSRP(true, false),
    OFFLINE_DIP(true, false);

    private final boolean emvCompliant;
    /**
     * The leading underscore is needed because a Java identifier cannot start with a digit.
     */
    private final boolean _3dsCompliant;

    CardTransactionMethod(boolean emvCompliant, boolean threeDsCompliant) {
        this.emvCompliant = emvCompliant;
        this._3dsCompliant = threeDsCompliant;
    }

    public boolean isEmvCompliant() {
        return emvCompliant;
    }

    public boolean is3dsCompliant() {
        return _3dsCompliant;
    }
}

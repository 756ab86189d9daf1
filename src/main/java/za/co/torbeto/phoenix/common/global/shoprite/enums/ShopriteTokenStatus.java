/*
 * Lists the lifecycle states of a Shoprite token. Each state's text equals its constant name, and
 * toString returns that text. So fromString(status.toString()) gives back the same constant for
 * all nine states.
 */
package za.co.torbeto.phoenix.common.global.shoprite.enums;

public enum ShopriteTokenStatus {

    UNREDEEMED("UNREDEEMED"),
    CANCELLED("CANCELLED"),
    REDEEMED("REDEEMED"),
    MARKED_OFF("MARKED_OFF"),
    REVERSED("REVERSED"),
    CLEARED("CLEARED"),
    REDEEMED_AUTHORISED("REDEEMED_AUTHORISED"),
    SETTLED("SETTLED"),
    REGISTERED_TRANSFERRED("REGISTERED_TRANSFERRED"),
    ;

    private String text;

    public String getText() {
        return text;
    }

    ShopriteTokenStatus(String text) {
        this.text = text;
    }

    /**
     * Returns the stored text rather than the enum name. Because the two are identical for every
     * constant, string output is the same either way.
     */
    @Override
    public String toString() {
        return text;
    }

    /**
     * Exact, case-sensitive match on all nine names, and unmatched text returns null. A null
     * argument throws NullPointerException, because a String switch cannot take null.
     */
    public static ShopriteTokenStatus fromString(String pstatus) {
        switch (pstatus) {
            case "UNREDEEMED" :  {
                return UNREDEEMED;
            }
            case "CANCELLED" :  {
                return CANCELLED;
            }
            case "REDEEMED" : {
                return REDEEMED;
            }
            case "MARKED_OFF" : {
                return MARKED_OFF;
            }
            case "REVERSED" : {
                return REVERSED;
            }
            case "CLEARED" : {
                return CLEARED;
            }
            case "REDEEMED_AUTHORISED" : {
                return REDEEMED_AUTHORISED;
            }
            case "SETTLED" : {
                return SETTLED;
            }
            case "REGISTERED_TRANSFERRED" :{
                return REGISTERED_TRANSFERRED;
            }
        }
        return null;
    }
}

/*
 * Lists the token operations that can be requested from Shoprite (enquire, authorise, confirm,
 * cancel), with a lookup from their names.
 */
package za.co.torbeto.phoenix.common.global.shoprite.enums;

public enum ShopriteRequestType {

    ENQUIRE_TOKEN("ENQUIRE_TOKEN"),
    AUTH_TOKEN("AUTH_TOKEN"),
    CONFIRM_TOKEN("CONFIRM_TOKEN"),
    CANCEL_TOKEN("CANCEL_TOKEN"),

    ;

    private String value;

    ShopriteRequestType(String value) {
        this.value = value;
    }

    /**
     * Exact, case-sensitive match on the four names, and anything else returns null. A null
     * argument throws NullPointerException from the String switch.
     */
    public static ShopriteRequestType fromString(String pstatus) {
        switch (pstatus) {
            case "ENQUIRE_TOKEN" :  {
                return ENQUIRE_TOKEN;
            }
            case "AUTH_TOKEN" :  {
                return    AUTH_TOKEN;
            }
            case "CONFIRM_TOKEN" : {
                return CONFIRM_TOKEN;
            }
            case "CANCEL_TOKEN" : {
                return CANCEL_TOKEN;
            }
        }
        return null;
    }
}

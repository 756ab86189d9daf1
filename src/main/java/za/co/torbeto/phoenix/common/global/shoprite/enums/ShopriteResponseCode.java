/*
 * Pairs each Shoprite response outcome with a two-digit code and a description. A lookup turns a
 * text key back into the outcome.
 */
package za.co.torbeto.phoenix.common.global.shoprite.enums;

public enum ShopriteResponseCode {

    SUCCEEDED("SUCCESS", "00"),
    NO_TOKEN_FOUND("NO_TOKEN_FOUND", "01"),
    WRONG_AMOUNT("WRONG_AMOUNT", "02"),
    WRONG_DATE("WRONG_DATE", "03"),
    NO_TRACE_ID("NO_TRACE_ID", "04"),
    REDEEMED_OR_CANCELLED("REDEEMED_OR_CANCELLED", "05"),
    NO_AUTH_FOUND("NO_AUTH_FOUND", "06"),
    FAILED("FAILED","07"),
    REDEEM_AUTHORISE("REDEEM_AUTHORISE","08"),
    ;

    private String respCode;
    private String respDesc;

    /**
     * The order of the arguments is description first, then code. So SUCCEEDED("SUCCESS", "00")
     * stores respCode "00" and respDesc "SUCCESS".
     */
    ShopriteResponseCode(String respDesc, String respCode) {
        this.respCode = respCode;
        this.respDesc = respDesc;
    }

    public String getRespDesc() { return respDesc; }

    public String getRespCode() {
        return respCode;
    }

    /**
     * Keys are mostly the constant names, not the descriptions. "SUCCEEDED" matches but "SUCCESS"
     * gives null. WRONG_DATE is reached only through the key "WRONG_DATE_TIME". Unlisted text
     * returns null, and null input throws NullPointerException from the String switch.
     */
    public static ShopriteResponseCode fromString(String pstatus) {
        switch (pstatus) {
            case "NO_TOKEN_FOUND" :  {
                return NO_TOKEN_FOUND;
            }
            case "WRONG_AMOUNT" :  {
                return    WRONG_AMOUNT;
            }
            case "SUCCEEDED" : {
                return SUCCEEDED;
            }
            case "REDEEMED_OR_CANCELLED" : {
                return REDEEMED_OR_CANCELLED;
            }
            case "NO_AUTH_FOUND" : {
                return NO_AUTH_FOUND;
            }
            case "NO_TRACE_ID" : {
                return NO_TRACE_ID;
            }
            case "WRONG_DATE_TIME":{
                return WRONG_DATE;
            }
            case "FAILED":{
                return FAILED;
            }
            case "REDEEM_AUTHORISE":{
                return REDEEM_AUTHORISE;
            }
        }
        return null;
    }
}

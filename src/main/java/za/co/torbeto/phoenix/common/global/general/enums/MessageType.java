/*
 * Tags each message kind with a numeric code and a label.
 */
package za.co.torbeto.phoenix.common.global.general.enums;

public enum MessageType {
    NOTIFICATION(0,"Information"),
    AUTH_REQUEST(1,"Authorisation"),
    XERO_REGISTER(2,"Xero registration request"),
    BUY(3,"Buy"),
    SEND_MONEY(4,"Send Money");

    private final String text;
    private final int code;

    MessageType(int code, String text) {
        this.text = text;
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getText() {
        return text;
    }

    /**
     * Indexes by ordinal, not by code; the two agree (0 to 4) only while the constants stay in
     * code order, and 5 or -1 throws ArrayIndexOutOfBoundsException.
     */
    public static MessageType getMessageTypeInt(int messageType){
        return MessageType.values()[messageType];
    }
}

/*
 * Ways to add a payment recipient, such as entering bank details or scanning a QR code or invoice,
 * each with a display title returned by toString.
 */
package za.co.talderex.priviro.enums;

public enum ZeroAddRecipientOptions {

    HAVE_DETAILS("Enter bank details", 0),
    HAVE_QRCODE("Scan QR code", 1),
    HAVE_INVOICE("Scan invoice", 2),
    SEND_MONEY_RECIPIENT("Send money", 3),
    PUBLIC_RECIPIENT("Public", 4),
    COPY_FROM("Copy from", 5);

    private int value;
    private String stringValue;

    ZeroAddRecipientOptions(String title, int value){
        this.stringValue = title;
    }

    public String toString(){
        return this.stringValue;
    }

    /**
     * Title lookup ignoring case, e.g. "scan qr code" gives HAVE_QRCODE; no match or null input
     * returns null.
     */
    public static ZeroAddRecipientOptions getEnum(String value){
        for (ZeroAddRecipientOptions addRecipientOptions : values()){
            if (addRecipientOptions.toString().equalsIgnoreCase(value))
                return addRecipientOptions;
        }
        return null;
    }


}

/*
 * Delivery methods for a business card, each with a label that includes its fee, such as "Courier
 * (Fee R159)", and an index matching its ordinal; toString returns the label.
 */
package za.co.talderex.priviro.enums;

public enum ZeroBusinessCardDelivery {

    COURIER("Courier (Fee R159)", 0),
    BUSINESS_POSTAL("Postal (R65 mail)", 1),
    BUSINESS_PHYSICAL("Physical (R65 mail)", 2),
    BUSINESS_REGISTERED("Registered (R65 mail)", 3),
    BUSINESS_POSTNET("Postnet Collect (R80 fee)", 4);

    private String stringValue;
    private int intValue;

    ZeroBusinessCardDelivery(String title, int value){
        this.stringValue = title;
        intValue = value;
    }

    public String toString(){
        return stringValue;
    }

}

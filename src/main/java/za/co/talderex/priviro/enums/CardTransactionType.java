/*
 * How a card was presented: chip dip, contactless tap, swipe, or online without 3-D Secure.
 */
package za.co.talderex.priviro.enums;

public enum CardTransactionType {

    DIP("DIP"),
    TAP("TAP"),
    ONLINE_NON_3DS("ONLINE_NON_3DS"),
    SWIPE("SWIPE");

    private  String value;

    CardTransactionType(String thisValue){
        this.value = thisValue;
    }




}

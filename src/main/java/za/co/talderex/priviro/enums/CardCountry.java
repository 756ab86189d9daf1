/*
 * Country codes as constants, each storing a string equal to its own name.
 */
package za.co.talderex.priviro.enums;

public enum CardCountry {

    ZAF("ZAF"),
    FRA("FRA"),
    USA("USA");

    private  String value;

    CardCountry(String thisValue){
        this.value = thisValue;
    }

}

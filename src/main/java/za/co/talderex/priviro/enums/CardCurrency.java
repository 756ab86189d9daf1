/*
 * Currency codes as constants, each storing a string equal to its own name.
 */
package za.co.talderex.priviro.enums;

public enum CardCurrency {

    ZAR("ZAR"),
    USD("USD"),
    EUR("EUR");

    private  String value;

    CardCurrency(String thisValue){
        this.value = thisValue;
    }


}

/*
 * Purchase options (airtime, data, SMS, electricity, lotto); without a toString override, printing
 * a constant gives its name, e.g. ADD_AIRTIME, not its title.
 */
package za.co.talderex.priviro.enums;

public enum ZeroAddBuyOptions {

    ADD_AIRTIME("Airtime", 0),
    ADD_DATA("Data", 1),
    ADD_SMS("SMS", 2),
    ADD_ELEC("Electricity", 3),
    ADD_LOTTO("Lotto", 4);

    private int value;
    private String stringValue;

    ZeroAddBuyOptions(String title, int value){
        this.stringValue = title;
    }
}

/*
 * Card switch settings: always on, always off, or one cash use within a time window, each with a
 * display label.
 */
package za.co.talderex.priviro.enums;

public enum CardSwitchOptions {

    ALWAYS_ON("Always on"),
    ALWAYS_OFF("Always off"),
    ONE_CASH("1 cash"),
    ONE_CASH_5("1 cash in 5 min"),
    ONE_CASH_30("1 cash in 30 min"),
    ONE_CASH_1H("1 cash in 1 hour"),
    ONE_CASH_12H("1 cash in 12 hours"),
    ONE_CASH_24H("1 cash in 24 hours");

    private  String value;

    CardSwitchOptions(String thisValue){
        this.value = thisValue;
    }

    /**
     * Scans the constants for a label equal to this one ignoring case; since all labels differ,
     * the match is this constant and its own label comes back.
     */
    public String toString(){

        for (CardSwitchOptions item : CardSwitchOptions.values()){
            if(item.value.equalsIgnoreCase(value)){
                return item.value;
            }

        }

        return null;
    }

}

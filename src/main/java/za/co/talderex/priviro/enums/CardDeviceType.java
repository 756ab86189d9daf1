/*
 * Ways a card is used (point of sale, ATM, e-commerce), each storing a string code.
 */
package za.co.talderex.priviro.enums;

public enum CardDeviceType {

    POS("POS"),
    ATM("ATM"),
    E_COMMERCE("E_COMMERCE");

    private  String value;

    CardDeviceType(String thisValue){
        this.value = thisValue;
    }

}

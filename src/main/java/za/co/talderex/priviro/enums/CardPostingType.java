/*
 * Card posting kinds, such as ATM withdrawal, purchase with or without cash back, balance enquiry,
 * cash disbursement and reversal, each with a stored string code.
 */
package za.co.talderex.priviro.enums;

public enum CardPostingType {

    ATM_WITHDRAWAL("ATM_WITHDRAWAL"),
    CARD_PURCHASE("CARD_PURCASE"),
    CARD_PURCHASE_WITH_CASH_BACK("CARD_PURCHASE_WITH_CASH_BACK"),
    CARD_ATM_BALANCE_ENQUIRY("CARD_ATM_BALANCE_ENQUIRY"),
    CARD_CASH_DISBURSEMENT("CARD_CASH_DISBURSEMENT"),
    CARD_REVERSAL("CARD_REVERSAL");

    private  String value;

    CardPostingType(String thisValue){
        this.value = thisValue;
    }

}

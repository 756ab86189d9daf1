/*
 * Dispute and fraud reasons for a transaction, each with a numeric reason code, a display label
 * and a rule that classes it as DISPUTE or FRAUD; NO_REASON is the placeholder prompt with code 0
 * and rule "NULL".
 */
package za.co.talderex.priviro.enums;

public enum DisputeTypes {

    NO_REASON(0, "Please select reason", "NULL"),
    NO_AUTHORITY(30,"No authority to debit or credit", "DISPUTE"),
    DEBIT_CONTRAVENTION_PAYER_AUTHORITY(32,"Debit in contravention of payers authority", "DISPUTE"),
    AUTHORIZATION_CANCELLED(34,"Authorisation cancelled", "DISPUTE"),
    PREVIOUSLY_STOPPED(36,"Previously stopped via stop payment advice", "DISPUTE"),
    ONLINE_FRAUD(41,"Online/e-commerce fraud", "FRAUD"),
    LOST_CARD(42,"Card lost/stolen/not delivered", "FRAUD"),
    UNSATIFACTORY_GOODS(43,"Goods/services unsatisfactory or not received", "DISPUTE"),
    POI_ERROR(44,"Merchant error/duplicated or incorrect amount", "DISPUTE");


    /**
     * The code is set per constant, not derived from position: NO_AUTHORITY is 30 and POI_ERROR is
     * 44, so ordinal() and getIndex() differ.
     */
    private  int index;
    private String value;
    private String rule;

    DisputeTypes(String thisValue){
        this.value = thisValue;
    }
    DisputeTypes(int index ,String thisValue, String rule){
        this.index = index;
        this.value = thisValue;
        this.rule=rule;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Setters change a shared enum constant, so a new value is seen by every user of that constant
     * for the rest of the process.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }



}

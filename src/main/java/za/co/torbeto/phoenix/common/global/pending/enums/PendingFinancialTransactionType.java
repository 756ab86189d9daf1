package za.co.torbeto.phoenix.common.global.pending.enums;

/*
    References to pending to perform card production fee
 */
public enum PendingFinancialTransactionType {

    /**
     * This is the only constant. Its text is a display label read through getText.
     */
    CARD_PRODUCTION_FEE		("Card production fee");

    private String text;

    PendingFinancialTransactionType(String s){

    	this.text = s;

    }

	public String getText() {
		return text;
	}

}

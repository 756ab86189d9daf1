package za.co.torbeto.phoenix.common.global.account.enums;

/**
 * toString() returns the description, so concatenation and logs show e.g. "Email fee" rather than
 * EMAIl.
 */
public enum FeeType {

	PAY_AND_CLEAR("Pay & Clear now fee"), // Fees to be paid when making the payment and clearing at the other end now
	EMAIl("Email fee"), // Fees levied when a payment is made to an email address.
	SMS("SMS fee"), // Fees for sending an sms
	PAY_PRIVIRO("Pay PriviRo account fee"), // Fees when paying from one BZ account to another
	PAY_NON_PRIVIRO("Pay Non PriviRo account fee"), // Payment to a non BZ account
	SEND_MONEY("Send money fee"), // Send money fees
	QR_PAY("QR Pay fee"), // Charges for scanning and paying with a barcode
	QR_RECEIVE("QR Receive fee"), // Charges for getting a barcode from BZ and receiving someone else paying.
	CARD_FEE("Card post delivery"),
	DOWNLOAD_STATEMENT("Download Statements"),
	DOWNLOAD_DATA("Download Data"),
	CARD_DELIVERY("Courier"),
	CASH_WITHDRAWAL("Cash withdrawal"),
	ACCOUNT_OPENING("Account opening"),
	STATEMENT_FEE("Statement fee"),
	DORMANCY_FEE("Dormancy fee"),
	SUPPORT_STAFF("Support staff"),
	DISPUTES_REFUNDABLE("Disputes refundable"),
	CASH_DEPOSIT("Cash deposit"),
	CREDIT_INTEREST("Credit interest"),
	DEBIT_INTEREST("Debit interest"),
	BANKSERVE_IN("Bankserve money in"),
	PENDING_MONEY_CONTRA("Pending money contra"),
	RECEIVE_MONEY("Receive money"),
	CUSTOMER_RETAIL_CONTRA("Customer Retail Contra"),
	CUSTOMER_BUSINESS_CONTRA("Customer Business Contra"),
	BANKSERV_OUT("Bankserv EFT out"),
	PAY_VIA_SWIFT("Pay via Swift"),
	SAMOS_CHARGES("SAMOS Charges"),
	SAMOS_INTEREST_IN("SAMOS Interest Received"),
	SAMOS_INTEREST_OUT("SAMOS Interest Paid"),
	NOTICE_BREAKAGE("Notice breakage fee"),
	/**
	 * Every constant, these two included, fixes the ordinals of those after it. Removing or
	 * reordering any of them changes what getFeeTypeFromInt returns for a stored int.
	 */
	BUY_CONTRA("VPS Prefunded Contra - NOT USED!!"),
	BUY_COMM_CONTRA("VPS Commission Contra - NOT USED!!"),
    TRANSFER ("Transfer fee"),
	BUY_AIRTIME("Buy airtime fee"),
	BUY_DATA("Buy data fee"),
    BUY_SMS("Buy SMS fee"),
	BUY_ELECTRICITY("Buy electricity fee"),
	BUY_BUNDLE("Buy Bundle fee");


	private final String text;

	public String getText() {
		return this.text;

	}

	FeeType(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}

	/**
	 * To get a FeeType from its ordinal
	 */
	public static FeeType getFeeTypeFromInt(int i) {
		// A negative or out-of-range i throws ArrayIndexOutOfBoundsException.
		return FeeType.values()[i];
	}
}

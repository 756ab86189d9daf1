/*
 * Enumerates transaction kinds, each with a display text that toString returns and an icon name
 * that some constants leave null. Static helpers turn a stored ordinal into a constant or its
 * text, and isCredit splits types into credits and everything else. Both ordinal helpers depend on
 * declaration order, so inserting or reordering constants changes what previously stored numbers
 * resolve to.
 */
package za.co.torbeto.phoenix.common.global.transaction.enums;

public enum TransactionType {

    DEBIT_ORDER("Debit Order", "ic_transactions_debitorder"),
    ATM_WITHDRAWAL("ATM Withdrawal", "ic_transactions_cash"),
    ATM_DEPOSIT("ATM Deposit", "ic_transactions_deposit"),
    CARD_PURCHASE("Card Purchase", "ic_transactions_cardswipe"),
    CARD_REFUND("Card Refund", "ic_transactions_deposit"),
    CASH_BACK("Cash Back", "ic_transactions_deposit"),
    TRANSFER_OUT("Transfer Out", "ic_transactions_transferout"),
    PAYMENT_OUT("Payment Out", "ic_transactions_pay"),
    /**
     * BUY, SAMOS_CHARGES, both SAMOS interest types and PAYMENT_OUT_REVERSAL have a null icon, so
     * getDeviceIcon can return null for them.
     */
    BUY("Buy", null),
    DEPOSITS("Deposit", "ic_transactions_moneyreceived"),
    SEND_MONEY_PENDING("Send Money Pending", "ic_send_money"),
    FEE("Fee", "ic_transactions_pay"),
    CREDIT_INTEREST("Credit Interest", "ic_transactions_interest"),
    DEBIT_INTEREST("Debit Interest", "ic_transactions_interest"),
    SEND_MONEY("Send Money", "ic_send_money"),
    RECEIVE_MONEY("Receive Money", "ic_transactions_moneyreceived"),
    TRANSFER_IN("Transfer In", "ic_transactions_transferin"),
    FEE_REVERSAL("Fee Reversal", "ic_transactions_moneyreceived"),
    QR_PAY("QR Pay", "ic_qrpay_out"),
    QR_RECEIVE("QR Receive", "ic_qrpay_in"),
    /**
     * The display text here is "Journal External", not the constant name. isCredit does not count
     * JOURNAL, though it counts JOURNAL_IN.
     */
    JOURNAL("Journal External", "ic_transaction_journal"),
    PAYMENT_IN("Payment In", "ic_transactions_moneyreceived"),
    SAMOS_CHARGES("SAMOS Charges", null),
    SAMOS_INTEREST_IN("SAMOS Interest Received", null),
    SAMOS_INTEREST_OUT("SAMOS Interest Paid", null),
    PAYMENT_OUT_REVERSAL("Payment out reversal", null),
    JOURNAL_IN("Journal In", "ic_transaction_journal"),
    JOURNAL_OUT("Journal Out", "ic_transaction_journal"),
    SAMOS_OTHER_OUT("Samos Other Out", "ic_transactions_pay"),
    SAMOS_OTHER_IN("Samos Other In", "ic_transactions_moneyreceived"),

    PAYMENT_IN_REVERSAL("Payment In Reversal", "ic_transactions_pay"),
    DEBIT_ORDER_REVERSAL("Debit Order Reversal", "ic_transactions_moneyreceived"),
    BUY_REVENUE("Buy Revenue", "ic_transactions_moneyreceived"),

    BALANCE_ENQUIRY("Balance Enquiry", "ic_transactions_cash"),
    CASH_DISBURSEMENT("Cash Disbursement", "ic_transactions_moneyreceived"),
    INTERCHANGE_ACCRUAL("Interchange Accrual", "ic_transactions_interest"),
    INTERCHANGE_PAYMENT("Interchange Payment", "ic_transactions_interest"),
    CARD_CLEARING("Card Clearing", "ic_transactions_cardswipe"),
    CARD_SETTLEMENT("Card Settlement", "ic_transactions_interest"),

    BUY_AIRTIME("Buy airtime", "ic_telephone"),
    BUY_DATA("Buy data", "ic_data_white"),
    BUY_SMS("Buy SMS", "ic_sms_white"),
    BUY_BUNDLE("Buy bundle", "ic_bundle_white"),
    BUY_ELECTRICITY("Buy electricity", "ic_electricity_white"),
    BUY_PAY_BILL("Pay bill", "ic_bill_white"),
    BUY_PAY_FINE("Pay fine", "ic_fine_white"),
    BUY_LOTTO("Play lotto", "ic_lotto_white"),

    FX_MARKUP("FX Markup", "ic_transactions_interest"),
    SCHEDULED_TRANSFER("Scheduled Transfer", "ic_transactions_scheduledtransfer"),
    SCHEDULED_PAYMENT("Scheduled Payment", "ic_transactions_schedulepay"),
    ACCOUNT_OPENING_FEE("Account Opening Fee", "ic_bank_logo"),

    INTEREST_ADJUSTMENT("Interest Adjustment", "ic_transactions_interest"),
    INTEREST_FOREGONE_BREAKAGE("Interest Foregone Breakage", "ic_transactions_interest")

    ;

    private final String text;
    private final String deviceIcon;

    public String getText() {
        return this.text;
    }

    public String getDeviceIcon() {
        return deviceIcon;
    }

    TransactionType(String text, String deviceIcon) {
        this.text = text;
        this.deviceIcon = deviceIcon;
    }

    @Override
    public String toString() {
        return text;
    }

    /**
     * Returns display text, not the constant name: ordinal 0 gives "Debit Order" and 1 gives "ATM
     * Withdrawal". A negative or too-large ordinal throws ArrayIndexOutOfBoundsException.
     */
    public static String stringFromOrdinal(int ordinal) {
        return TransactionType.values()[ordinal].getText();
    }

    /**
     * Returns true only for the fifteen listed types. Every other constant falls to default and is
     * false, including PAYMENT_IN_REVERSAL and any constant added later without a case here. The
     * icon plays no part: CASH_BACK shares ATM_DEPOSIT's icon yet is false. A null argument throws
     * NullPointerException from the enum switch.
     */
    public static boolean isCredit(TransactionType transactionType) {
        switch (transactionType) {
            case ATM_DEPOSIT:
            case CARD_REFUND:
            case DEPOSITS:
            case CREDIT_INTEREST:
            case RECEIVE_MONEY:
            case TRANSFER_IN:
            case FEE_REVERSAL:
            case QR_RECEIVE:
            case PAYMENT_IN:
            case SAMOS_INTEREST_IN:
            case SAMOS_OTHER_IN:
            case PAYMENT_OUT_REVERSAL:
            case JOURNAL_IN:
            case DEBIT_ORDER_REVERSAL:
            case BUY_REVENUE:
                return true;
            default:
                return false;
        }
    }

    /**
     * Does the same ordinal lookup as stringFromOrdinal but returns the constant itself, so 4
     * gives CARD_REFUND.
     */
    public static TransactionType getTransactionTypeInt(int i) {
        return TransactionType.values()[i];
    }

}

/*
 * Maps each posting code to a display label and to two TransactionType values, so a posting can be
 * filed under the right transaction type. Each constant holds four values that its constructor
 * sets once and that never change: a text code that repeats the constant's name, a friendly label,
 * and an "in" and an "out" TransactionType, read through
 * getTransactionTypeIn/getTransactionTypeOut or the equivalent
 * toTransactionTypeIn/toTransactionTypeOut. fromString turns a code back into a constant through
 * an exact-match switch and returns null for any code it has no case for. Many constants store
 * null for both types, so a caller that reads the types must handle null even when it holds a
 * valid constant.
 */
package za.co.torbeto.phoenix.common.global.transaction.enums;

/**
 * Enum constants are singletons, so they can be compared with ==. values() and ordinal() follow
 * the order in which the constants are declared, so inserting or moving a constant changes the
 * ordinal of every constant after it. The blank-line groups below only make the list easier to
 * read; the code never uses them.
 */
public enum PostingTransactionType {
    /**
     * The four arguments are, in order, text, friendlyName, transactionTypeIn and
     * transactionTypeOut. Here both types are the same constant, so getTransactionTypeIn() and
     * getTransactionTypeOut() both return TransactionType.DEBIT_ORDER, and the getter a caller
     * picks makes no difference.
     */
    DEBIT_ORDER("DEBIT_ORDER", "Debit Order", TransactionType.DEBIT_ORDER, TransactionType.DEBIT_ORDER),
    ATM_WITHDRAWAL("ATM_WITHDRAWAL", "ATM Cash Withdrawal", TransactionType.ATM_WITHDRAWAL, TransactionType.ATM_WITHDRAWAL),
    ATM_DEPOSIT("ATM_DEPOSIT", "ATM Deposit", TransactionType.ATM_DEPOSIT, TransactionType.ATM_DEPOSIT),
    /**
     * Here the two types differ, so the getter a caller picks matters:
     * TRANSFER.getTransactionTypeIn() returns TRANSFER_IN and TRANSFER.getTransactionTypeOut()
     * returns TRANSFER_OUT. Swapping the third and fourth arguments would quietly swap what every
     * caller gets, and the compiler would not notice.
     */
    TRANSFER("TRANSFER", "Transfer", TransactionType.TRANSFER_IN, TransactionType.TRANSFER_OUT),
    /**
     * PAY_ON_US and PAYMENT store the same PAYMENT_IN/PAYMENT_OUT pair. The mapping from posting
     * type to TransactionType is many-to-one, so the PostingTransactionType cannot be recovered
     * from the TransactionType alone; the distinction lives only in text and friendlyName.
     */
    PAY_ON_US("PAY_ON_US", "Pay On Us", TransactionType.PAYMENT_IN, TransactionType.PAYMENT_OUT),
    CARD_PURCHASE("CARD_PURCHASE", "Card Purchase", TransactionType.CARD_PURCHASE, TransactionType.CARD_PURCHASE),
    CARD_CASH_BACK("CARD_CASH_BACK", "Card Cashback", TransactionType.CASH_BACK, TransactionType.CASH_BACK),
    /**
     * The combined purchase-and-cashback constant maps to CASH_BACK on both sides, not to
     * CARD_PURCHASE. It therefore shares its types with CARD_CASH_BACK, and a lookup by type will
     * not tell the two apart.
     */
    CARD_PURCHASE_WITH_CASH_BACK("CARD_PURCHASE_WITH_CASH_BACK", "Card Purchase With Cashback", TransactionType.CASH_BACK, TransactionType.CASH_BACK),
    /**
     * This constant and the four after it (CARD_REVERSAL_AFTER_14DAYS, CARD_AUTOMATED_REVERSAL,
     * CARD_REFUND, CARD_REFUND_UNALLOCATED) all map to CARD_REFUND on both sides. Only their text
     * and friendly label tell them apart.
     */
    CARD_REVERSAL("CARD_REVERSAL", "Card Reversal", TransactionType.CARD_REFUND, TransactionType.CARD_REFUND),
    CARD_REVERSAL_AFTER_14DAYS("CARD_REVERSAL_AFTER_14DAYS", "Card Reversal After 14 Days", TransactionType.CARD_REFUND, TransactionType.CARD_REFUND),
    CARD_AUTOMATED_REVERSAL("CARD_AUTOMATED_REVERSAL", "Card Automated Reversal", TransactionType.CARD_REFUND, TransactionType.CARD_REFUND),
    CARD_REFUND("CARD_REFUND", "Card Refund", TransactionType.CARD_REFUND, TransactionType.CARD_REFUND),
    CARD_REFUND_UNALLOCATED("CARD_REFUND_UNALLOCATED", "Card Refund Unallocated", TransactionType.CARD_REFUND, TransactionType.CARD_REFUND),
    /**
     * The cash-in constant maps to DEPOSITS on both sides, the same pair as the DEPOSITS constant
     * further down, so either constant yields TransactionType.DEPOSITS from both getters.
     */
    CARD_CASH_IN_AT_POS("CARD_CASH_IN_AT_POS", "Card Cash In at POS", TransactionType.DEPOSITS, TransactionType.DEPOSITS),
    /**
     * This constant is typed as CARD_CLEARING, the same as CARD_CLEARING and the forced-clearing
     * constants in the clearing group below, and as the _SRC/_TGT pair that carries the same stem.
     */
    CARD_OP_LOSS_INSUF_FNDS("CARD_OP_LOSS_INSUF_FNDS", "Card Operational Losses Insufficient Funds", TransactionType.CARD_CLEARING, TransactionType.CARD_CLEARING),

    PAYMENT("PAYMENT", "Payment", TransactionType.PAYMENT_IN, TransactionType.PAYMENT_OUT),
    /**
     * Across this BUY_ group the "in" side is always PAYMENT_IN and only the "out" side carries a
     * purchase-specific type. For example, BUY_ELECTRICITY.getTransactionTypeIn() returns
     * PAYMENT_IN, the same as PAYMENT, while getTransactionTypeOut() returns BUY_ELECTRICITY. A
     * caller has to read the out side to see what was bought.
     */
    BUY_ELECTRICITY("BUY_ELECTRICITY", "Buy Electricity", TransactionType.PAYMENT_IN, TransactionType.BUY_ELECTRICITY),
    BUY_PREPAID_AIRTIME("BUY_PREPAID_AIRTIME", "Buy Airtime", TransactionType.PAYMENT_IN, TransactionType.BUY_AIRTIME),
    BUY_DATA("BUY_DATA", "Buy Data", TransactionType.PAYMENT_IN, TransactionType.BUY_DATA),
    BUY_SMS("BUY_SMS", "Buy SMS", TransactionType.PAYMENT_IN, TransactionType.BUY_SMS),
    BUY_OTHER("BUY_OTHER", "Buy Bundle", TransactionType.PAYMENT_IN, TransactionType.BUY_BUNDLE),
    /**
     * The _EOD_CLEAR variants use the generic PAYMENT_IN/PAYMENT_OUT pair instead of the
     * purchase-specific out type of their base constant. For example,
     * BUY_DATA_EOD_CLEAR.getTransactionTypeOut() returns PAYMENT_OUT, whereas BUY_DATA returns
     * BUY_DATA.
     */
    BUY_ELECTRICITY_EOD_CLEAR("BUY_ELECTRICITY_EOD_CLEAR", "Buy Electricity End Of Day Clearing", TransactionType.PAYMENT_IN, TransactionType.PAYMENT_OUT),
    BUY_PREPAID_AIRTIME_EOD_CLEAR("BUY_PREPAID_AIRTIME_EOD_CLEAR", "Buy Prepaid Airtime End Of Day Clearing", TransactionType.PAYMENT_IN, TransactionType.PAYMENT_OUT),
    BUY_DATA_EOD_CLEAR("BUY_DATA_EOD_CLEAR", "Buy Data End Of Day Clearing", TransactionType.PAYMENT_IN, TransactionType.PAYMENT_OUT),
    BUY_SMS_EOD_CLEAR("BUY_SMS_EOD_CLEAR", "Buy Sms End Of Day Clearing", TransactionType.PAYMENT_IN, TransactionType.PAYMENT_OUT),
    /**
     * This entry stores BUY_BUNDLE on both sides. getTransactionTypeIn() therefore returns
     * BUY_BUNDLE here, whereas BUY_OTHER and the other four _EOD_CLEAR constants return PAYMENT_IN
     * from that getter.
     */
    BUY_OTHER_EOD_CLEAR("BUY_OTHER_EOD_CLEAR", "Buy Other End Of Day Clearing", TransactionType.BUY_BUNDLE, TransactionType.BUY_BUNDLE),
    DEPOSITS("DEPOSITS", "Deposits", TransactionType.DEPOSITS, TransactionType.DEPOSITS),
    /**
     * The eight BZ_SEND_MONEY_ constants in this run all map to SEND_MONEY on both sides. Which
     * leg or stage is meant is carried only by the text code, so any logic that needs the stage
     * must switch on the constant or its text, not on its TransactionType.
     */
    BZ_SEND_MONEY_TO_CELL_NO("BZ_SEND_MONEY_TO_CELL_NO", "BZ Send Money To Cell Number", TransactionType.SEND_MONEY, TransactionType.SEND_MONEY),
    BZ_SEND_MONEY_ON_US_INTERIM("BZ_SEND_MONEY_ON_US_INTERIM", "BZ Send Money On Us Movement to Interim Account", TransactionType.SEND_MONEY, TransactionType.SEND_MONEY),
    BZ_SEND_MONEY_ON_US_FINAL("BZ_SEND_MONEY_ON_US_FINAL", "BZ Send Money On Us Movement to Target Customer Account", TransactionType.SEND_MONEY, TransactionType.SEND_MONEY),
    BZ_SEND_MONEY_EXPIRE_REVERSAL("BZ_SEND_MONEY_EXPIRE_REVERSAL", "BZ Send Money Expire Reversal", TransactionType.SEND_MONEY, TransactionType.SEND_MONEY),
    BZ_SEND_MONEY_NEW_TGT_ACC("BZ_SEND_MONEY_NEW_TGT_ACC", "Bz Send Money Movement to New Target Customer Account", TransactionType.SEND_MONEY, TransactionType.SEND_MONEY),
    BZ_SEND_MONEY_MARKET_CTR_FEE("BZ_SEND_MONEY_MARKET_CTR_FEE", "Bz Send Money - Money Market Counter Fee", TransactionType.SEND_MONEY, TransactionType.SEND_MONEY),
    BZ_SEND_MONEY_OFF_US_SHOPRITE("BZ_SEND_MONEY_OFF_US_SHOPRITE", "BZ Send Money Off Us Shoprite", TransactionType.SEND_MONEY, TransactionType.SEND_MONEY),
    BZ_SEND_MONEY_CLEARING("BZ_SEND_MONEY_CLEARING", "BZ Send Money Clearing", TransactionType.SEND_MONEY, TransactionType.SEND_MONEY),
    /**
     * RECEIVE_MONEY maps to its own RECEIVE_MONEY type on both sides, separate from the SEND_MONEY
     * type used by the constants above.
     */
    RECEIVE_MONEY("RECEIVE_MONEY", "Receive Money", TransactionType.RECEIVE_MONEY, TransactionType.RECEIVE_MONEY),
    /**
     * INTEREST maps to CREDIT_INTEREST on both sides. So do INTEREST_DAILY_ACCRUAL,
     * INTEREST_CAPITALISATION, INTEREST_ACCRUAL_ADJUSTMENT and the INTEREST_DAILY_ACCRUAL_SRC/_TGT
     * pair, so all of them share one TransactionType.
     */
    INTEREST("INTEREST", "Interest", TransactionType.CREDIT_INTEREST, TransactionType.CREDIT_INTEREST),
    QR_PAY("QR_PAY", "QR Pay", TransactionType.QR_PAY, TransactionType.QR_PAY),
    QR_RECEIVE("QR_RECEIVE", "QR Receive", TransactionType.QR_RECEIVE, TransactionType.QR_RECEIVE),
    /**
     * JOURNAL splits into JOURNAL_IN and JOURNAL_OUT. ALLOCATION, further down, instead uses the
     * single TransactionType.JOURNAL on both sides, so the two constants give different types from
     * each getter.
     */
    JOURNAL("JOURNAL", "Journal", TransactionType.JOURNAL_IN, TransactionType.JOURNAL_OUT),
    /**
     * SAMOS_CHARGES uses one type for both sides. SAMOS and SAMOS_INTEREST on the next two lines
     * split into _IN/_OUT pairs, so for those two the getter a caller picks decides the result.
     */
    SAMOS_CHARGES("SAMOS_CHARGES", "SAMOS Charges", TransactionType.SAMOS_CHARGES, TransactionType.SAMOS_CHARGES),
    SAMOS("SAMOS", "SAMOS", TransactionType.SAMOS_OTHER_IN, TransactionType.SAMOS_OTHER_OUT),
    SAMOS_INTEREST("SAMOS_INTEREST", "SAMOS Interest", TransactionType.SAMOS_INTEREST_IN, TransactionType.SAMOS_INTEREST_OUT),

    /**
     * This card group does not follow the names of its types. CARD_SEND_MONEY and CARD_PAYMENT map
     * to CARD_PURCHASE, not to SEND_MONEY or PAYMENT_OUT. CARD_CASH_DISBURSEMENT maps to
     * CASH_BACK. A switch on TransactionType will therefore handle these like ordinary purchases
     * or cashback.
     */
    CARD_SEND_MONEY("CARD_SEND_MONEY", "Card Send Money", TransactionType.CARD_PURCHASE, TransactionType.CARD_PURCHASE),
    CARD_CASH_DISBURSEMENT("CARD_CASH_DISBURSEMENT", "Card Cash Disbursement", TransactionType.CASH_BACK, TransactionType.CASH_BACK),
    CARD_PAYMENT("CARD_PAYMENT", "Card Payment", TransactionType.CARD_PURCHASE, TransactionType.CARD_PURCHASE),
    CARD_ATM_BALANCE_ENQUIRY("CARD_ATM_BALANCE_ENQUIRY", "ATM Balance Enquiry", TransactionType.BALANCE_ENQUIRY, TransactionType.BALANCE_ENQUIRY),
    /**
     * From here through DECLINE_OLDCARDUSED_NO_CANCEL, twelve constants (three delivery or pickup
     * charges and nine DECLINE_ codes) all map to FEE on both sides. The reason for the charge is
     * kept only in the text code and friendly label.
     */
    CARD_RETAILER_PICKUP("CARD_RETAILER_PICKUP", "Card Retailer Pickup", TransactionType.FEE, TransactionType.FEE),
    CARD_METRO_COURIER_DELIVERY("CARD_METRO_COURIER_DELIVERY", "Card Metro Courier Delivery", TransactionType.FEE, TransactionType.FEE),
    CARD_RURAL_COURIER_DELIVERY("CARD_RURAL_COURIER_DELIVERY", "Card Rural Courier Delivery", TransactionType.FEE, TransactionType.FEE),
    DECLINE_INSUFFICIENT_FUNDS("DECLINE_INSUFFICIENT_FUNDS", "Decline Insufficient Funds Fees", TransactionType.FEE, TransactionType.FEE),
    DECLINE_LIMITS_EXCEEDED("DECLINE_LIMITS_EXCEEDED", "Decline Limits Exceeded", TransactionType.FEE, TransactionType.FEE),
    DECLINE_ATM_OFF("DECLINE_ATM_OFF", "Decline ATM Off", TransactionType.FEE, TransactionType.FEE),
    DECLINE_LOCKED_CARD("DECLINE_LOCKED_CARD", "Decline Locked Card", TransactionType.FEE, TransactionType.FEE),
    DECLINE_WRONG_PIN("DECLINE_WRONG_PIN", "Decline Wrong Pin", TransactionType.FEE, TransactionType.FEE),
    DECLINE_LOCAL_LIMIT_EXCEEDED("DECLINE_LOCAL_LIMIT_EXCEEDED", "Decline Local Limit Exceeded", TransactionType.FEE, TransactionType.FEE),
    DECLINE_ONLINE_LIMIT_EXCEEDED("DECLINE_ONLINE_LIMIT_EXCEEDED", "Decline Online Limit Exceeded", TransactionType.FEE, TransactionType.FEE),
    DECLINE_NEW_CARD_NO_ACTIVE("DECLINE_NEW_CARD_NO_ACTIVE", "Decline New Card - New Card Not Active", TransactionType.FEE, TransactionType.FEE),
    DECLINE_OLDCARDUSED_NO_CANCEL("DECLINE_OLDCARDUSED_NO_CANCEL", "Decline Old Card Used - Old Card Not Cancelled", TransactionType.FEE, TransactionType.FEE),

    /**
     * Each constant in this run of nine maps to INTERCHANGE_PAYMENT, not FEE. So the choice
     * between a DECLINE_ code and its _NO_FEE twin changes the recorded type. For example,
     * DECLINE_WRONG_PIN yields FEE, while DECLINE_WRONG_PIN_NO_FEE yields INTERCHANGE_PAYMENT from
     * both getters.
     */
    DECLINE_WRONG_PIN_NO_FEE("DECLINE_WRONG_PIN_NO_FEE", "Decline Wrong Pin No Fee", TransactionType.INTERCHANGE_PAYMENT, TransactionType.INTERCHANGE_PAYMENT),
    ATM_BALANCE_ENQUIRY_NO_FEE("ATM_BALANCE_ENQUIRY_NO_FEE", "ATM Balance Enquiry No Fee", TransactionType.INTERCHANGE_PAYMENT, TransactionType.INTERCHANGE_PAYMENT),
    ATM_WITHDRAWAL_NO_FEE("ATM_WITHDRAWAL_NO_FEE", "ATM Withdrawal No Fee", TransactionType.INTERCHANGE_PAYMENT, TransactionType.INTERCHANGE_PAYMENT),
    DECLINE_MAGSTRIPE_NO_FEE("DECLINE_MAGSTRIPE_NO_FEE", "Decline ATM Withdrawal With Magstripe No Fee", TransactionType.INTERCHANGE_PAYMENT, TransactionType.INTERCHANGE_PAYMENT),
    DECLINE_CROSSLANE_NO_FEE("DECLINE_CROSSLANE_NO_FEE", "Decline ATM Withdrawal Cross Lane No Fee", TransactionType.INTERCHANGE_PAYMENT, TransactionType.INTERCHANGE_PAYMENT),
    DECLINE_ATM_BAL_ENQ_INSUF_FUND("DECLINE_ATM_BAL_ENQ_INSUF_FUND", "Decline ATM Balance Enquiry Insufficient Funds", TransactionType.INTERCHANGE_PAYMENT, TransactionType.INTERCHANGE_PAYMENT),
    DECLINE_ATM_BAL_ENQ_WRONG_PIN("DECLINE_ATM_BAL_ENQ_WRONG_PIN", "Decline ATM Balance Enquiry Wrong Pin", TransactionType.INTERCHANGE_PAYMENT, TransactionType.INTERCHANGE_PAYMENT),
    DECLINE_ATM_BAL_ENQ_NEW_CARD("DECLINE_ATM_BAL_ENQ_NEW_CARD", "Decline ATM Balance Enquiry New Card", TransactionType.INTERCHANGE_PAYMENT, TransactionType.INTERCHANGE_PAYMENT),
    DECLINE_ATM_BAL_ENQ_LOCK_CARD("DECLINE_ATM_BAL_ENQ_LOCK_CARD", "Decline ATM Balance Enquiry Locked Card", TransactionType.INTERCHANGE_PAYMENT, TransactionType.INTERCHANGE_PAYMENT),

    /**
     * Clearing and settlement constants take CARD_CLEARING or CARD_SETTLEMENT on both sides. The
     * ICHNG_ forced-clearing entries in this group take INTERCHANGE_ACCRUAL instead, so the
     * sufficient-funds and insufficient-funds triples each hold one clearing, one interchange and
     * one settlement type.
     */
    CARD_CLEARING("CARD_CLEARING", "Card Clearing", TransactionType.CARD_CLEARING, TransactionType.CARD_CLEARING),
    CARD_REVERSAL_CLEARING("CARD_REVERSAL_CLEARING", "Card Reversal Clearing", TransactionType.CARD_CLEARING, TransactionType.CARD_CLEARING),
    CARD_CASH_IN_CLEARING("CARD_CASH_IN_CLEARING", "Card cash in clearing", TransactionType.CARD_CLEARING, TransactionType.CARD_CLEARING),
    CARD_SETTLEMENT("CARD_SETTLEMENT", "Card Settlement", TransactionType.CARD_SETTLEMENT, TransactionType.CARD_SETTLEMENT),
    CARD_CASH_IN_SETTLEMENT("CARD_CASH_IN_SETTLEMENT", "Card cash in settlement", TransactionType.CARD_SETTLEMENT, TransactionType.CARD_SETTLEMENT),
    FRCD_CLRING_SUFF_FNDS("FRCD_CLRING_SUFF_FNDS", "Card Forced Clearing Sufficient Funds", TransactionType.CARD_CLEARING, TransactionType.CARD_CLEARING),
    ICHNG_FRCD_CLR_SUFF_FNDS("ICHNG_FRCD_CLR_SUFF_FNDS", "Card Interchange Forced Clearing Sufficient Funds", TransactionType.INTERCHANGE_ACCRUAL, TransactionType.INTERCHANGE_ACCRUAL),
    FRCD_STTLMT_SUFF_FNDS("FRCD_STTLMT_SUFF_FNDS", "Card Forced Settlement Sufficient Funds", TransactionType.CARD_SETTLEMENT, TransactionType.CARD_SETTLEMENT),
    /**
     * This constant and the next two exist as enum values but have no case in fromString, unlike
     * the three _SUFF_FNDS constants above. fromString("FRCD_CLRING_INSUFF_FNDS") therefore
     * returns null, while valueOf with the same string returns the constant.
     */
    FRCD_CLRING_INSUFF_FNDS("FRCD_CLRING_INSUFF_FNDS", "Card Forced Clearing InSufficient Funds", TransactionType.CARD_CLEARING, TransactionType.CARD_CLEARING),
    ICHNG_FRCD_CLR_INSUFF_FNDS("ICHNG_FRCD_CLR_INSUFF_FNDS", "Card Interchange Forced Clearing InSufficient Funds", TransactionType.INTERCHANGE_ACCRUAL, TransactionType.INTERCHANGE_ACCRUAL),
    FRCD_STTLMT_INSUFF_FNDS("FRCD_STTLMT_INSUFF_FNDS", "Card Forced Settlement InSufficient Funds", TransactionType.CARD_SETTLEMENT, TransactionType.CARD_SETTLEMENT),

    /**
     * The fourteen constants from here through ICHNG_NET_STTL_DECLN_TXN pass null for both types,
     * and several use the raw code as their friendly label. fromString does resolve every one of
     * them, so a caller can receive a non-null constant whose getTransactionTypeIn() and
     * getTransactionTypeOut() both return null.
     */
    MC_DOMESTIC_SWITCHING_FEE("MC_DOMESTIC_SWITCHING_FEE", "MC_DOMESTIC_SWITCHING_FEE", null, null),
    MC_DOMESTIC_ASSESSMNT_FEE("MC_DOMESTIC_ASSESSMNT_FEE", "MC_DOMESTIC_ASSESSMNT_FEE", null, null),
    MC_DMSTC_NTWRK_AVLBLTY_FEE("MC_DMSTC_NTWRK_AVLBLTY_FEE", "MC_DMSTC_NTWRK_AVLBLTY_FEE", null, null),
    MC_DMSTC_PROCESSNG_COST_VAT("MC_DMSTC_PROCESSNG_COST_VAT", "MC_DMSTC_PROCESSNG_COST_VAT", null, null),
    CARD_PERSONALISATION("CARD_PERSONALISATION", "Card Personalisation", null, null),
    CARD_TO_GEMALTO("CARD_TO_GEMALTO", "Card To Gemalto", null, null),
    CARD_TO_COURIER_A("CARD_TO_COURIER_A", "Card To Courier A", null, null),
    CARD_TO_COURIER_B("CARD_TO_COURIER_B", "Card To Courier B", null, null),
    ICHNG_NET_STTL_PURCHS("ICHNG_NET_STTL_PURCHS", "ICHNG_NET_STTL_PURCHS", null, null),
    ICHNG_NET_STTL_CASHBK("ICHNG_NET_STTL_CASHBK", "ICHNG_NET_STTL_CASHBK", null, null),
    ICHNG_NET_STTL_ATM_FIX("ICHNG_NET_STTL_ATM_FIX", "ICHNG_NET_STTL_ATM_FIX", null, null),
    ICHNG_NET_STTL_ATM_VAR("ICHNG_NET_STTL_ATM_VAR", "ICHNG_NET_STTL_ATM_VAR", null, null),
    ICHNG_NET_STTL_BAL_ENQ("ICHNG_NET_STTL_BAL_ENQ", "ICHNG_NET_STTL_BAL_ENQ", null, null),
    ICHNG_NET_STTL_DECLN_TXN("ICHNG_NET_STTL_DECLN_TXN", "ICHNG_NET_STTL_DECLN_TXN", null, null),
    /**
     * Typed values resume here. Interchange-received constants map to INTERCHANGE_ACCRUAL and
     * interchange-paid constants map to INTERCHANGE_PAYMENT, the same split the FX_ICHNG_
     * constants use below.
     */
    ICHNG_RECD_ECOMM("ICHNG_RECD_ECOMM", "Card Interchange Received ECommerce", TransactionType.INTERCHANGE_ACCRUAL, TransactionType.INTERCHANGE_ACCRUAL),
    ICHNG_PAID_DECLINE_TXN("ICHNG_PAID_DECLINE_TXN", "Card Interchange Paid Decline Transaction", TransactionType.INTERCHANGE_PAYMENT, TransactionType.INTERCHANGE_PAYMENT),
    ICHNG_RECD_CASH_IN("ICHNG_RECD_CASH_IN", "Card Interchange Received Cash In", TransactionType.INTERCHANGE_ACCRUAL, TransactionType.INTERCHANGE_ACCRUAL),
    INTEREST_DAILY_ACCRUAL("INTEREST_DAILY_ACCRUAL", "Interest Daily Accrual", TransactionType.CREDIT_INTEREST, TransactionType.CREDIT_INTEREST),
    INTEREST_CAPITALISATION("INTEREST_CAPITALISATION", "Interest Capitalisation", TransactionType.CREDIT_INTEREST, TransactionType.CREDIT_INTEREST),
    INTEREST_ACCRUAL_ADJUSTMENT("INTEREST_ACCRUAL_ADJUSTMENT", "Interest Accrual Adjustment", TransactionType.CREDIT_INTEREST, TransactionType.CREDIT_INTEREST),
    /**
     * Both notice redirect constants store TRANSFER_IN on both sides. getTransactionTypeOut()
     * therefore returns TRANSFER_IN here, not TRANSFER_OUT as it does for TRANSFER. The two
     * BUSINESS_ money-movement constants below follow the same TRANSFER_IN/TRANSFER_IN pattern.
     */
    NOTICE_REDIRECT_ACCRUAL("NOTICE_REDIRECT_ACCRUAL", "Notice Redirect Accrual", TransactionType.TRANSFER_IN, TransactionType.TRANSFER_IN),
    /**
     * The notice breakage constants are the ones in this group typed DEBIT_INTEREST. The accrual
     * and capitalisation constants above them use CREDIT_INTEREST.
     */
    NOTICE_BRKG_INTEREST_FOREGONE("NOTICE_BRKG_INTEREST_FOREGONE", "Notice Breakage Interest Foregone", TransactionType.DEBIT_INTEREST, TransactionType.DEBIT_INTEREST),
    NOTICE_REDIRECT_ACCRUAL_CLOSE("NOTICE_REDIRECT_ACCRUAL_CLOSE", "Notice Redirect Accrual For Account Closure", TransactionType.TRANSFER_IN, TransactionType.TRANSFER_IN),
    NOTICE_BRK_INTRST_FRGONE_CLOSE("NOTICE_BRK_INTRST_FRGONE_CLOSE", "Notice Breakage Interest Foregone For Account Closure", TransactionType.DEBIT_INTEREST, TransactionType.DEBIT_INTEREST),
    BUSINESS_NO_KYC_MONEY_MVMNT("BUSINESS_NO_KYC_MONEY_MVMNT", "Business No KYC Money Movement", TransactionType.TRANSFER_IN, TransactionType.TRANSFER_IN),
    BUSINESS_KYC_DONE_MONEY_MVMNT("BUSINESS_KYC_DONE_MONEY_MVMNT", "Business KYC Done Money Movement", TransactionType.TRANSFER_IN, TransactionType.TRANSFER_IN),
    /**
     * Each SWIFT_ constant from here through SWIFT_TREASURY_BILL_PMT stores the same type on both
     * sides, either PAYMENT_IN or PAYMENT_OUT. For these the direction is fixed by the constant
     * itself: SWIFT_PAYMENT_OUT returns PAYMENT_OUT from getTransactionTypeIn() as well as from
     * getTransactionTypeOut().
     */
    SWIFT_PAYMENT_OUT("SWIFT_PAYMENT_OUT", "Swift Outward Payment", TransactionType.PAYMENT_OUT, TransactionType.PAYMENT_OUT),
    SWIFT_PAYMENT_OUT_SETTLE("SWIFT_PAYMENT_OUT_SETTLE", "Swift Payment Outward Settlement", TransactionType.PAYMENT_OUT, TransactionType.PAYMENT_OUT),
    SWIFT_PAYMENT_IN("SWIFT_PAYMENT_IN", "Swift Payment Inward", TransactionType.PAYMENT_IN, TransactionType.PAYMENT_IN),
    SWIFT_PAYMENT_IN_UNKNWN_CUST("SWIFT_PAYMENT_IN_UNKNWN_CUST", "Swift Payment Inward Unknown Customer", TransactionType.PAYMENT_IN, TransactionType.PAYMENT_IN),
    SWIFT_IN_REVERSE_UNKNWN_CUST("SWIFT_IN_REVERSE_UNKNWN_CUST", "Swift Payment In Reverse Unknown Customer", TransactionType.PAYMENT_OUT, TransactionType.PAYMENT_OUT),
    SWIFT_PMT_OUT_FUNDS_RETURNED("SWIFT_PMT_OUT_FUNDS_RETURNED", "Swift Payment Out Funds Returned", TransactionType.PAYMENT_IN, TransactionType.PAYMENT_IN),
    SWIFT_PMT_OUT_UNSUCCESSFUL("SWIFT_PMT_OUT_UNSUCCESSFUL", "Swift Payment Out Unsuccessful", TransactionType.PAYMENT_IN, TransactionType.PAYMENT_IN),
    SWIFT_UNALLOCATED_DEBIT("SWIFT_UNALLOCATED_DEBIT", "Swift Payment Unallocated Debit", TransactionType.PAYMENT_OUT, TransactionType.PAYMENT_OUT),
    SWIFT_UNALLOCATED_CREDIT("SWIFT_UNALLOCATED_CREDIT", "Swift Payment Unallocated Credit", TransactionType.PAYMENT_IN, TransactionType.PAYMENT_IN),
    SWIFT_PMT_SAMOS_CHRG("SWIFT_PMT_SAMOS_CHRG", "Swift Payment SAMOS Charges", TransactionType.PAYMENT_OUT, TransactionType.PAYMENT_OUT),
    SWIFT_PMT_FMD_CHRG("SWIFT_PMT_FMD_CHRG", "Swift Payment FMD Charges", TransactionType.PAYMENT_OUT, TransactionType.PAYMENT_OUT),
    SWIFT_UNALLOCATED_DBT_REVERSE("SWIFT_UNALLOCATED_DBT_REVERSE", "Swift Unallocated Debit Reverse", TransactionType.PAYMENT_IN, TransactionType.PAYMENT_IN),
    SWIFT_PMT_SAMOS_INTEREST("SWIFT_PMT_SAMOS_INTEREST", "Swift Payment SAMOS Interest Received", TransactionType.PAYMENT_IN, TransactionType.PAYMENT_IN),
    SWIFT_STTLMT_TO_RESRV_ACCT("SWIFT_STTLMT_TO_RESRV_ACCT", "Swift Inter Account Payment from Settlement to Reserve Account", TransactionType.PAYMENT_IN, TransactionType.PAYMENT_IN),
    SWIFT_RESRV_TO_STTLMT_ACCT("SWIFT_RESRV_TO_STTLMT_ACCT", "Swift Inter Account Payment from Reserve to Settlement Account", TransactionType.PAYMENT_OUT, TransactionType.PAYMENT_OUT),
    SWIFT_SAMOS_INTEREST_PAID("SWIFT_SAMOS_INTEREST_PAID", "Swift SAMOS Interest Paid", TransactionType.PAYMENT_OUT, TransactionType.PAYMENT_OUT),
    SWIFT_PMT_CR_CARD_STTLMNT("SWIFT_PMT_CR_CARD_STTLMNT", "Payment Local Card Transactions Cleared", TransactionType.PAYMENT_OUT, TransactionType.PAYMENT_OUT),
    SWIFT_TREASURY_BILL_MATURE("SWIFT_TREASURY_BILL_MATURE", "Swift Treasury Bill Mature MFISI", TransactionType.PAYMENT_IN, TransactionType.PAYMENT_IN),
    SWIFT_TREASURY_BILL_PMT("SWIFT_TREASURY_BILL_PMT", "Swift Treasury Bill Payment MPMMI", TransactionType.PAYMENT_OUT, TransactionType.PAYMENT_OUT),
    /**
     * The EFT_ constants from here through EFT_INBND_UNPAID_DEBITS_STTL follow the same rule as
     * the SWIFT_ group: one type, PAYMENT_IN or PAYMENT_OUT, on both sides. So the direction comes
     * from the constant chosen, not from the getter.
     */
    EFT_OUTBOUND_PMT("EFT_OUTBOUND_PMT", "EFT Outbound Payment", TransactionType.PAYMENT_OUT, TransactionType.PAYMENT_OUT),
    EFT_OUTBOUND_PMT_SETTLE("EFT_OUTBOUND_PMT_SETTLE", "EFT Outbound Payment Settlement", TransactionType.PAYMENT_OUT, TransactionType.PAYMENT_OUT),
    EFT_OUTBND_UNPAID_DEBITS("EFT_OUTBND_UNPAID_DEBITS", "EFT Outbound Unpaid Debits", TransactionType.PAYMENT_OUT, TransactionType.PAYMENT_OUT),
    EFT_OUTBND_UNPAID_DEBITS_STTL("EFT_OUTBND_UNPAID_DEBITS_STTL", "EFT Outbound Unpaid Debits Settlement", TransactionType.PAYMENT_IN, TransactionType.PAYMENT_IN),
    EFT_OUTBND_UNPAID_CREDITS("EFT_OUTBND_UNPAID_CREDITS", "EFT Outbound Unpaid Credits", TransactionType.PAYMENT_IN, TransactionType.PAYMENT_IN),
    EFT_OUTBND_UNPAID_CREDITS_STTL("EFT_OUTBND_UNPAID_CREDITS_STTL", "EFT Outbound Unpaid Credits Settlement", TransactionType.PAYMENT_OUT, TransactionType.PAYMENT_OUT),
    EFT_INBND_CR_RECEIPTS("EFT_INBND_CR_RECEIPTS", "EFT Inbound Credits - Receipts", TransactionType.PAYMENT_IN, TransactionType.PAYMENT_IN),
    EFT_INBND_DR_DO_PMTS("EFT_INBND_DR_DO_PMTS", "EFT Inbound Debits - Debit Order Payments", TransactionType.PAYMENT_OUT, TransactionType.PAYMENT_OUT),
    EFT_INBND_DR_DO_SUFF_FND_PMT("EFT_INBND_DR_DO_SUFF_FND_PMT", "EFT Inbound Debits - Debit Order Sufficient Funds Payments", TransactionType.PAYMENT_OUT, TransactionType.PAYMENT_OUT),
    EFT_INBND_UNPAID_CREDITS("EFT_INBND_UNPAID_CREDITS", "EFT Inbound Unpaid Credits", TransactionType.PAYMENT_IN, TransactionType.PAYMENT_IN),
    EFT_INBND_UNPAID_DEBITS("EFT_INBND_UNPAID_DEBITS", "EFT Inbound Unpaid Debits", TransactionType.PAYMENT_OUT, TransactionType.PAYMENT_OUT),
    EFT_INBND_UNPAID_DEBITS_STTL("EFT_INBND_UNPAID_DEBITS_STTL", "EFT Inbound Unpaid Debits Settlement", TransactionType.PAYMENT_IN, TransactionType.PAYMENT_IN),
    /**
     * The two _SEC_REQ_ constants pair types from different families. EFT_SEC_REQ_CREDIT yields
     * PAYMENT_IN_REVERSAL from the in getter and TRANSFER_IN from the out getter.
     * EFT_SEC_REQ_DEBIT, on the next line, yields TRANSFER_OUT and DEBIT_ORDER_REVERSAL.
     */
    EFT_SEC_REQ_CREDIT("EFT_SEC_REQ_CREDIT", "EFT System Error Correction for Credit Transaction", TransactionType.PAYMENT_IN_REVERSAL, TransactionType.TRANSFER_IN),
    EFT_SEC_REQ_DEBIT("EFT_SEC_REQ_DEBIT", "EFT System Error Correction for Debit Transaction", TransactionType.TRANSFER_OUT, TransactionType.DEBIT_ORDER_REVERSAL),
    /**
     * The dispute constants come in pairs: the payment entry maps to PAYMENT_OUT and its _SETTLE
     * partner maps to PAYMENT_IN. The two fee entries after them map to FEE.
     */
    EFT_DISPUTE_DO_NEW("EFT_DISPUTE_DO_NEW", "EFT Dispute New Debit Order Payment", TransactionType.PAYMENT_OUT, TransactionType.PAYMENT_OUT),
    EFT_DISPUTE_DO_NEW_SETTLE("EFT_DISPUTE_DO_NEW_SETTLE", "EFT Dispute Debit Order New Settle", TransactionType.PAYMENT_IN, TransactionType.PAYMENT_IN),
    EFT_DISPUTE_DO_40("EFT_DISPUTE_DO_40", "EFT Dispute 40 Debit Order Payment", TransactionType.PAYMENT_OUT, TransactionType.PAYMENT_OUT),
    EFT_DISPUTE_DO_40_SETTLE("EFT_DISPUTE_DO_40_SETTLE", "EFT Dispute Debit Order 40 Settle", TransactionType.PAYMENT_IN, TransactionType.PAYMENT_IN),
    EFT_DISPUTE_DO_40_FEES("EFT_DISPUTE_DO_40_FEES", "EFT Dispute Debit Order Within 40 Days Fees", TransactionType.FEE, TransactionType.FEE),
    EFT_STOP_DEBIT_ORDER_FEES("EFT_STOP_DEBIT_ORDER_FEES", "EFT Stop Debit Order Fees", TransactionType.FEE, TransactionType.FEE),
    /**
     * Of the three charge constants, the revenue and minimum-charge entries map to PAYMENT_IN and
     * the debit-charges entry maps to PAYMENT_OUT. Their _SRC/_TGT/_VAT legs near the end of the
     * list keep the same direction.
     */
    EFT_BSV_CHARGES_REVENUE("EFT_BSV_CHARGES_REVENUE", "EFT BankServ Charges Revenue", TransactionType.PAYMENT_IN, TransactionType.PAYMENT_IN),
    EFT_BSV_CHARGES_MINCHGCR("EFT_BSV_CHARGES_MINCHGCR", "EFT BankServ Charges Min Chg Cr", TransactionType.PAYMENT_IN, TransactionType.PAYMENT_IN),
    EFT_BSV_DEBIT_CHARGES("EFT_BSV_DEBIT_CHARGES", "EFT BankServ Debit Charges", TransactionType.PAYMENT_OUT, TransactionType.PAYMENT_OUT),
    SMS_NOTIFICATION_FEE("SMS_NOTIFICATION_FEE", "Sms Notification Fee", TransactionType.FEE, TransactionType.FEE),
    EMAIL_NOTIFICATION_FEE("EMAIL_NOTIFICATION_FEE", "Email Notification Fee", TransactionType.FEE, TransactionType.FEE),

    /**
     * The FX_ constants reuse the TransactionType of their non-FX counterparts. For example,
     * FX_ATM_WITHDRAWAL and ATM_WITHDRAWAL both yield ATM_WITHDRAWAL. The FX distinction is
     * therefore visible only through the constant itself or its text, never through the mapped
     * type.
     */
    FX_ATM_WITHDRAWAL("FX_ATM_WITHDRAWAL", "FX ATM Cash Withdrawal", TransactionType.ATM_WITHDRAWAL, TransactionType.ATM_WITHDRAWAL),
    FX_CARD_PURCHASE("FX_CARD_PURCHASE", "FX Card Purchase", TransactionType.CARD_PURCHASE, TransactionType.CARD_PURCHASE),
    FX_CARD_CASH_BACK("FX_CARD_CASH_BACK", "FX Card Cashback", TransactionType.CASH_BACK, TransactionType.CASH_BACK),
    FX_CARD_PURCHASE_WITH_CASHBACK("FX_CARD_PURCHASE_WITH_CASHBACK", "FX Card Purchase With Cashback", TransactionType.CASH_BACK, TransactionType.CASH_BACK),
    FX_CARD_REVERSAL("FX_CARD_REVERSAL", "FX Card Reversal", TransactionType.CARD_REFUND, TransactionType.CARD_REFUND),
    FX_CARD_AUTOMATED_REVERSAL("FX_CARD_AUTOMATED_REVERSAL", "FX Card Automated Reversal", TransactionType.CARD_REFUND, TransactionType.CARD_REFUND),
    FX_CARD_REFUND("FX_CARD_REFUND", "FX Card Refund", TransactionType.CARD_REFUND, TransactionType.CARD_REFUND),
    FX_CARD_REFUND_UNALLOCATED("FX_CARD_REFUND_UNALLOCATED", "FX Card Refund Unallocated", TransactionType.CARD_REFUND, TransactionType.CARD_REFUND),
    FX_CARD_CASH_DISBURSEMENT("FX_CARD_CASH_DISBURSEMENT", "FX Card Cash Disbursement", TransactionType.CASH_BACK, TransactionType.CASH_BACK),
    FX_CARD_ATM_BALANCE_ENQUIRY("FX_CARD_ATM_BALANCE_ENQUIRY", "FX ATM Balance Enquiry", TransactionType.BALANCE_ENQUIRY, TransactionType.BALANCE_ENQUIRY),
    FX_CARD_OP_LOSS_INSUF_FNDS("FX_CARD_OP_LOSS_INSUF_FNDS", "FX Card Operational Losses Insufficient Funds", TransactionType.CARD_CLEARING, TransactionType.CARD_CLEARING),
    /**
     * The eleven FX_DECLINE_ constants all map to FEE. That includes FX_DECLINE_BAL_ENQ_LOCKCARD,
     * whose non-FX neighbour DECLINE_ATM_BAL_ENQ_LOCK_CARD maps to INTERCHANGE_PAYMENT.
     */
    FX_DECLINE_INSUFFICIENT_FUNDS("FX_DECLINE_INSUFFICIENT_FUNDS", "FX Decline Insufficient Funds Fees", TransactionType.FEE, TransactionType.FEE),
    FX_DECLINE_LIMITS_EXCEEDED("FX_DECLINE_LIMITS_EXCEEDED", "FX Decline Limits Exceeded", TransactionType.FEE, TransactionType.FEE),
    FX_DECLINE_ATM_OFF("FX_DECLINE_ATM_OFF", "FX Decline ATM Off", TransactionType.FEE, TransactionType.FEE),
    FX_DECLINE_LOCKED_CARD("FX_DECLINE_LOCKED_CARD", "FX Decline Locked Card", TransactionType.FEE, TransactionType.FEE),
    FX_DECLINE_WRONG_PIN("FX_DECLINE_WRONG_PIN", "FX Decline Wrong Pin", TransactionType.FEE, TransactionType.FEE),
    FX_DECLINE_GLOBAL_LMT_EXCEEDED("FX_DECLINE_GLOBAL_LMT_EXCEEDED", "FX Decline Global Limit Exceeded", TransactionType.FEE, TransactionType.FEE),
    FX_DECLINE_SDA_LIMIT_EXCEEDED("FX_DECLINE_SDA_LIMIT_EXCEEDED", "FX Decline SDA Limit Exceeded", TransactionType.FEE, TransactionType.FEE),
    FX_DECLINE_ONLINE_LMT_EXCEEDED("FX_DECLINE_ONLINE_LMT_EXCEEDED", "FX Decline Online Limit Exceeded", TransactionType.FEE, TransactionType.FEE),
    FX_DECLINE_NEW_CARD_NO_ACTIVE("FX_DECLINE_NEW_CARD_NO_ACTIVE", "FX Decline New Card - New Card Not Active", TransactionType.FEE, TransactionType.FEE),
    FX_DECLINE_OLDCARDUSED_NOCANCL("FX_DECLINE_OLDCARDUSED_NOCANCL", "FX Decline Old Card Used - Old Card Not Cancelled", TransactionType.FEE, TransactionType.FEE),
    FX_DECLINE_BAL_ENQ_LOCKCARD("FX_DECLINE_BAL_ENQ_LOCKCARD", "FX Decline ATM Balance Enquiry Locked Card", TransactionType.FEE, TransactionType.FEE),

    /**
     * This group mirrors the card clearing group: clearing entries map to CARD_CLEARING,
     * settlement entries to CARD_SETTLEMENT, and FX_ICHG_ forced-clearing entries to
     * INTERCHANGE_ACCRUAL.
     */
    FX_CARD_CLEARING("FX_CARD_CLEARING", "FX Card Clearing", TransactionType.CARD_CLEARING, TransactionType.CARD_CLEARING),
    FX_CARD_REVERSAL_CLEARING("FX_CARD_REVERSAL_CLEARING", "FX Card Reversal Clearing", TransactionType.CARD_CLEARING, TransactionType.CARD_CLEARING),
    FX_CARD_SETTLEMENT("FX_CARD_SETTLEMENT", "FX Card Settlement", TransactionType.CARD_SETTLEMENT, TransactionType.CARD_SETTLEMENT),
    FX_FRCD_CLRING_SUFF_FNDS("FX_FRCD_CLRING_SUFF_FNDS", "FX Card Forced Clearing Sufficient Funds", TransactionType.CARD_CLEARING, TransactionType.CARD_CLEARING),
    FX_ICHG_FRCD_CLR_SUFF_FNDS("FX_ICHG_FRCD_CLR_SUFF_FNDS", "FX Card Interchange Forced Clearing Sufficient Funds", TransactionType.INTERCHANGE_ACCRUAL, TransactionType.INTERCHANGE_ACCRUAL),
    FX_FRCD_STTLMT_SUFF_FNDS("FX_FRCD_STTLMT_SUFF_FNDS", "FX Card Forced Settlement Sufficient Funds", TransactionType.CARD_SETTLEMENT, TransactionType.CARD_SETTLEMENT),
    /**
     * This constant and the next two have no case in fromString, while their _SUFF_FNDS
     * counterparts above do. fromString therefore returns null for these three codes.
     */
    FX_FRCD_CLRING_INSUFF_FNDS("FX_FRCD_CLRING_INSUFF_FNDS", "FX Card Forced Clearing InSufficient Funds", TransactionType.CARD_CLEARING, TransactionType.CARD_CLEARING),
    FX_ICHG_FRCD_CLR_INSUF_FND("FX_ICHG_FRCD_CLR_INSUF_FND", "FX Card Interchange Forced Clearing InSufficient Funds", TransactionType.INTERCHANGE_ACCRUAL, TransactionType.INTERCHANGE_ACCRUAL),
    FX_FRCD_STTLMT_INSUFF_FNDS("FX_FRCD_STTLMT_INSUFF_FNDS", "FX Card Forced Settlement InSufficient Funds", TransactionType.CARD_SETTLEMENT, TransactionType.CARD_SETTLEMENT),
    /**
     * Interchange received at POS and e-commerce maps to INTERCHANGE_ACCRUAL. The four
     * FX_ICHNG_PAID_ constants after them map to INTERCHANGE_PAYMENT.
     */
    FX_ICHNG_RECD_POS("FX_ICHNG_RECD_POS", "FX Card Interchange Received POS", TransactionType.INTERCHANGE_ACCRUAL, TransactionType.INTERCHANGE_ACCRUAL),
    FX_ICHNG_RECD_ECOMM("FX_ICHNG_RECD_ECOMM", "FX Card Interchange Received ECommerce", TransactionType.INTERCHANGE_ACCRUAL, TransactionType.INTERCHANGE_ACCRUAL),
    FX_ICHNG_PAID_POS("FX_ICHNG_PAID_POS", "FX Card Interchange Paid POS", TransactionType.INTERCHANGE_PAYMENT, TransactionType.INTERCHANGE_PAYMENT),
    FX_ICHNG_PAID_ATM_WDRL("FX_ICHNG_PAID_ATM_WDRL", "FX Card Interchange Paid ATM Withdrawal", TransactionType.INTERCHANGE_PAYMENT, TransactionType.INTERCHANGE_PAYMENT),
    FX_ICHNG_PAID_BAL_ENQ("FX_ICHNG_PAID_BAL_ENQ", "FX Card Interchange Paid Balance Enquiry", TransactionType.INTERCHANGE_PAYMENT, TransactionType.INTERCHANGE_PAYMENT),
    FX_ICHNG_PAID_DECLINE_TXN("FX_ICHNG_PAID_DECLINE_TXN", "FX Card Interchange Paid Decline Transaction", TransactionType.INTERCHANGE_PAYMENT, TransactionType.INTERCHANGE_PAYMENT),

    /**
     * These four MC_INTNL_ codes carry null types, like the domestic MC_ codes, yet fromString
     * resolves them. Callers must check for null after reading either getter.
     */
    MC_INTNL_SWITCHING_FEE("MC_INTNL_SWITCHING_FEE", "MC_INTNL_SWITCHING_FEE", null, null),
    MC_INTNL_ASSESSMNT_FEE("MC_INTNL_ASSESSMNT_FEE", "MC_INTNL_ASSESSMNT_FEE", null, null),
    MC_INTNL_NTWRK_AVLBLTY_FEE("MC_INTNL_NTWRK_AVLBLTY_FEE", "MC_INTNL_NTWRK_AVLBLTY_FEE", null, null),
    MC_INTNL_PROCESSNG_COST_VAT("MC_INTNL_PROCESSNG_COST_VAT", "MC_INTNL_PROCESSNG_COST_VAT", null, null),
    ADDTNL_CHQ_ACCT_OPENING_FEE("ADDTNL_CHQ_ACCT_OPENING_FEE", "Additional Check Account Opening Fee", TransactionType.FEE, TransactionType.FEE),

    /**
     * GL_STRING_POSTING maps to PAYMENT_IN on both sides but has no case in fromString, so it can
     * be reached only by direct reference or by valueOf.
     */
    GL_STRING_POSTING("GL_STRING_POSTING", "GL String Posting", TransactionType.PAYMENT_IN, TransactionType.PAYMENT_IN),
    /**
     * ALLOCATION is the only constant that uses the plain TransactionType.JOURNAL on both sides.
     */
    ALLOCATION("ALLOCATION", "Allocation", TransactionType.JOURNAL, TransactionType.JOURNAL),
    /**
     * These two have CREDIT_INTEREST types, and their friendly label is the raw code. Neither has
     * a case in fromString.
     */
    INTEREST_DAILY_ACCRUAL_SRC("INTEREST_DAILY_ACCRUAL_SRC", "INTEREST_DAILY_ACCRUAL_SRC", TransactionType.CREDIT_INTEREST, TransactionType.CREDIT_INTEREST),
    INTEREST_DAILY_ACCRUAL_TGT("INTEREST_DAILY_ACCRUAL_TGT", "INTEREST_DAILY_ACCRUAL_TGT", TransactionType.CREDIT_INTEREST, TransactionType.CREDIT_INTEREST),

    /**
     * The _SRC, _TGT and _VAT constants that start here run down to the last one before
     * DEFAULT_TYPE. None of them has a case in fromString, so fromString returns null for every
     * one of these codes. Their types are mixed: many pass null, while some groups, such as the
     * operational-loss, interchange and EFT_ legs, carry real types.
     */
    CARD_CLEARING_SOURCE("CARD_CLEARING_SOURCE", "CARD_CLEARING_SOURCE", null, null),
    CARD_CLEARING_TARGET("CARD_CLEARING_TARGET", "CARD_CLEARING_TARGET", null, null),
    CARD_REVERSAL_CLEARING_SRC("CARD_REVERSAL_CLEARING_SRC", "CARD_REVERSAL_CLEARING_SRC", null, null),
    CARD_REVERSAL_CLEARING_TGT("CARD_REVERSAL_CLEARING_TGT", "CARD_REVERSAL_CLEARING_TGT", null, null),
    CARD_CASH_IN_CLEARING_SRC("CARD_CASH_IN_CLEARING_SRC", "CARD_CASH_IN_CLEARING_SRC", null, null),
    CARD_CASH_IN_CLEARING_TGT("CARD_CASH_IN_CLEARING_TGT", "CARD_CASH_IN_CLEARING_TGT", null, null),
    /**
     * Unlike the null-typed legs around them, this source/target pair carries CARD_CLEARING on
     * both sides, the same as CARD_OP_LOSS_INSUF_FNDS.
     */
    CARD_OP_LOSS_INSUF_FNDS_SRC("CARD_OP_LOSS_INSUF_FNDS_SRC", "Card Operational Losses Insufficient Funds Source", TransactionType.CARD_CLEARING, TransactionType.CARD_CLEARING),
    CARD_OP_LOSS_INSUF_FNDS_TGT("CARD_OP_LOSS_INSUF_FNDS_TGT", "Card Operational Losses Insufficient Funds Target", TransactionType.CARD_CLEARING, TransactionType.CARD_CLEARING),
    CARD_SETTLEMENT_SRC("CARD_SETTLEMENT_SRC", "CARD_SETTLEMENT_SRC", null, null),
    CARD_SETTLEMENT_TGT("CARD_SETTLEMENT_TGT", "CARD_SETTLEMENT_TGT", null, null),
    CARD_CASH_IN_SETTLEMENT_SRC("CARD_CASH_IN_SETTLEMENT_SRC", "CARD_CASH_IN_SETTLEMENT_SRC", null, null),
    /**
     * Suffix spelling varies within this block. Some constants use _SOURCE/_TARGET and others use
     * _SRC/_TGT. So a name built by appending _TGT, for example CARD_CASH_IN_SETTLEMENT_TGT,
     * matches no constant, and valueOf would throw IllegalArgumentException for it.
     */
    CARD_CASH_IN_SETTLEMENT_TARGET("CARD_CASH_IN_SETTLEMENT_TARGET", "CARD_CASH_IN_SETTLEMENT_TARGET", null, null),
    ICHNG_FRCD_CLR_SUFF_FNDS_SRC("ICHNG_FRCD_CLR_SUFF_FNDS_SRC", "ICHNG_FRCD_CLR_SUFF_FNDS_SRC", null, null),
    ICHNG_FRCD_CLR_SUFF_FNDS_TGT("ICHNG_FRCD_CLR_SUFF_FNDS_TGT", "ICHNG_FRCD_CLR_SUFF_FNDS_TGT", null, null),
    FRCD_STTLMT_SUFF_FNDS_SRC("FRCD_STTLMT_SUFF_FNDS_SRC", "FRCD_STTLMT_SUFF_FNDS_SRC", null, null),
    FRCD_STTLMT_SUFF_FNDS_TGT("FRCD_STTLMT_SUFF_FNDS_TGT", "FRCD_STTLMT_SUFF_FNDS_TGT", null, null),
    FRCD_CLRING_INSUFF_FNDS_SRC("FRCD_CLRING_INSUFF_FNDS_SRC", "FRCD_CLRING_INSUFF_FNDS_SRC", null, null),
    FRCD_CLRING_INSUFF_FNDS_TGT("FRCD_CLRING_INSUFF_FNDS_TGT", "FRCD_CLRING_INSUFF_FNDS_TGT", null, null),
    ICHNG_FRCD_CLR_INSUFF_FNDS_SRC("ICHNG_FRCD_CLR_INSUFF_FNDS_SRC", "ICHNG_FRCD_CLR_INSUFF_FNDS_SRC", null, null),
    ICHNG_FRCD_CLR_INSUFF_FNDS_TGT("ICHNG_FRCD_CLR_INSUFF_FNDS_TGT", "ICHNG_FRCD_CLR_INSUFF_FNDS_TGT", null, null),
    FRCD_STTLMT_INSUFF_FNDS_SRC("FRCD_STTLMT_INSUFF_FNDS_SRC", "FRCD_STTLMT_INSUFF_FNDS_SRC", null, null),
    FRCD_STTLMT_INSUFF_FNDS_TGT("FRCD_STTLMT_INSUFF_FNDS_TGT", "FRCD_STTLMT_INSUFF_FNDS_TGT", null, null),
    /**
     * The interchange-received legs carry INTERCHANGE_ACCRUAL. The interchange-paid set below has
     * a third _VAT leg next to _SRC and _TGT, and each of the three carries INTERCHANGE_PAYMENT.
     */
    ICHNG_RECD_ECOMM_SRC("ICHNG_RECD_ECOMM_SRC", "ICHNG_RECD_ECOMM_SRC", TransactionType.INTERCHANGE_ACCRUAL, TransactionType.INTERCHANGE_ACCRUAL),
    ICHNG_RECD_ECOMM_TGT("ICHNG_RECD_ECOMM_TGT", "ICHNG_RECD_ECOMM_TGT", TransactionType.INTERCHANGE_ACCRUAL, TransactionType.INTERCHANGE_ACCRUAL),
    ICHNG_RECD_CASH_IN_SRC("ICHNG_RECD_CASH_IN_SRC", "ICHNG_RECD_CASH_IN_SRC", TransactionType.INTERCHANGE_ACCRUAL, TransactionType.INTERCHANGE_ACCRUAL),
    ICHNG_RECD_CASH_IN_TGT("ICHNG_RECD_CASH_IN_TGT", "ICHNG_RECD_CASH_IN_TGT", TransactionType.INTERCHANGE_ACCRUAL, TransactionType.INTERCHANGE_ACCRUAL),
    ICHNG_PAID_DECLINE_TXN_SRC("ICHNG_PAID_DECLINE_TXN_SRC", "ICHNG_PAID_DECLINE_TXN_SRC", TransactionType.INTERCHANGE_PAYMENT, TransactionType.INTERCHANGE_PAYMENT),
    ICHNG_PAID_DECLINE_TXN_TGT("ICHNG_PAID_DECLINE_TXN_TGT", "ICHNG_PAID_DECLINE_TXN_TGT", TransactionType.INTERCHANGE_PAYMENT, TransactionType.INTERCHANGE_PAYMENT),
    ICHNG_PAID_DECLINE_TXN_VAT("ICHNG_PAID_DECLINE_TXN_VAT", "ICHNG_PAID_DECLINE_TXN_VAT", TransactionType.INTERCHANGE_PAYMENT, TransactionType.INTERCHANGE_PAYMENT),
    /**
     * These legs do not copy their parent code. The _FEE ending is dropped, so
     * MC_DOMESTIC_SWITCHING_FEE becomes MC_DOMESTIC_SWITCHING_SRC. MC_DMSTC_PROCESNG_COST_VAT_SRC
     * spells the stem differently from MC_DMSTC_PROCESSNG_COST_VAT. All eight store null types.
     */
    MC_DOMESTIC_SWITCHING_SRC("MC_DOMESTIC_SWITCHING_SRC", "MC_DOMESTIC_SWITCHING_SRC", null, null),
    MC_DOMESTIC_SWITCHING_TGT("MC_DOMESTIC_SWITCHING_TGT", "MC_DOMESTIC_SWITCHING_TGT", null, null),
    MC_DOMESTIC_ASSESSMNT_SRC("MC_DOMESTIC_ASSESSMNT_SRC", "MC_DOMESTIC_ASSESSMNT_SRC", null, null),
    MC_DOMESTIC_ASSESSMNT_TGT("MC_DOMESTIC_ASSESSMNT_TGT", "MC_DOMESTIC_ASSESSMNT_TGT", null, null),
    MC_DMSTC_NTWRK_AVLBLTY_SRC("MC_DMSTC_NTWRK_AVLBLTY_SRC", "MC_DMSTC_NTWRK_AVLBLTY_SRC", null, null),
    MC_DMSTC_NTWRK_AVLBLTY_TGT("MC_DMSTC_NTWRK_AVLBLTY_TGT", "MC_DMSTC_NTWRK_AVLBLTY_TGT", null, null),
    MC_DMSTC_PROCESNG_COST_VAT_SRC("MC_DMSTC_PROCESNG_COST_VAT_SRC", "MC_DMSTC_PROCESNG_COST_VAT_SRC", null, null),
    MC_DMSTC_PROCESNG_COST_VAT_TGT("MC_DMSTC_PROCESNG_COST_VAT_TGT", "MC_DMSTC_PROCESNG_COST_VAT_TGT", null, null),
    /**
     * The FX clearing and settlement legs store null types. Their parent constants,
     * FX_CARD_CLEARING and FX_CARD_SETTLEMENT, carry CARD_CLEARING and CARD_SETTLEMENT.
     */
    FX_CARD_CLEARING_SOURCE("FX_CARD_CLEARING_SOURCE", "FX_CARD_CLEARING_SOURCE", null, null),
    FX_CARD_CLEARING_TARGET("FX_CARD_CLEARING_TARGET", "FX_CARD_CLEARING_TARGET", null, null),
    FX_CARD_REVERSAL_CLEARING_SRC("FX_CARD_REVERSAL_CLEARING_SRC", "FX_CARD_REVERSAL_CLEARING_SRC", null, null),
    FX_CARD_REVERSAL_CLEARING_TGT("FX_CARD_REVERSAL_CLEARING_TGT", "FX_CARD_REVERSAL_CLEARING_TGT", null, null),
    FX_CARD_SETTLEMENT_SRC("FX_CARD_SETTLEMENT_SRC", "FX_CARD_SETTLEMENT_SRC", null, null),
    FX_CARD_SETTLEMENT_TGT("FX_CARD_SETTLEMENT_TGT", "FX_CARD_SETTLEMENT_TGT", null, null),
    /**
     * As with the non-FX pair, the FX operational-loss legs carry CARD_CLEARING. They are the only
     * typed legs between the null-typed FX clearing and forced-settlement legs.
     */
    FX_CARD_OP_LOSS_INSUF_FNDS_SRC("FX_CARD_OP_LOSS_INSUF_FNDS_SRC", "FX Card Operational Losses Insufficient Funds Source", TransactionType.CARD_CLEARING, TransactionType.CARD_CLEARING),
    FX_CARD_OP_LOSS_INSUF_FNDS_TGT("FX_CARD_OP_LOSS_INSUF_FNDS_TGT", "FX Card Operational Losses Insufficient Funds Target", TransactionType.CARD_CLEARING, TransactionType.CARD_CLEARING),
    FX_ICHG_FRCD_CLR_SUFF_FNDS_SRC("FX_ICHG_FRCD_CLR_SUFF_FNDS_SRC", "FX_ICHG_FRCD_CLR_SUFF_FNDS_SRC", null, null),
    FX_ICHG_FRCD_CLR_SUFF_FNDS_TGT("FX_ICHG_FRCD_CLR_SUFF_FNDS_TGT", "FX_ICHG_FRCD_CLR_SUFF_FNDS_TGT", null, null),
    FX_FRCD_STTLMT_SUFF_FNDS_SRC("FX_FRCD_STTLMT_SUFF_FNDS_SRC", "FX_FRCD_STTLMT_SUFF_FNDS_SRC", null, null),
    FX_FRCD_STTLMT_SUFF_FNDS_TGT("FX_FRCD_STTLMT_SUFF_FNDS_TGT", "FX_FRCD_STTLMT_SUFF_FNDS_TGT", null, null),
    FX_FRCD_CLRING_INSUFF_FNDS_SRC("FX_FRCD_CLRING_INSUFF_FNDS_SRC", "FX_FRCD_CLRING_INSUFF_FNDS_SRC", null, null),
    FX_FRCD_CLRING_INSUFF_FNDS_TGT("FX_FRCD_CLRING_INSUFF_FNDS_TGT", "FX_FRCD_CLRING_INSUFF_FNDS_TGT", null, null),
    FX_ICHG_FRCD_CLR_INSUF_FND_SRC("FX_ICHG_FRCD_CLR_INSUF_FND_SRC", "FX_ICHG_FRCD_CLR_INSUF_FND_SRC", null, null),
    FX_ICHG_FRCD_CLR_INSUF_FND_TGT("FX_ICHG_FRCD_CLR_INSUF_FND_TGT", "FX_ICHG_FRCD_CLR_INSUF_FND_TGT", null, null),
    FX_FRCD_STTLMT_INSUFF_FNDS_SRC("FX_FRCD_STTLMT_INSUFF_FNDS_SRC", "FX_FRCD_STTLMT_INSUFF_FNDS_SRC", null, null),
    FX_FRCD_STTLMT_INSUFF_FNDS_TGT("FX_FRCD_STTLMT_INSUFF_FNDS_TGT", "FX_FRCD_STTLMT_INSUFF_FNDS_TGT", null, null),
    /**
     * Typed FX interchange legs start here. The received legs map to INTERCHANGE_ACCRUAL. The paid
     * legs from FX_ICHNG_PAID_POS_SRC onward come in _SRC/_TGT/_VAT triples that map to
     * INTERCHANGE_PAYMENT.
     */
    FX_ICHNG_RECD_POS_SRC("FX_ICHNG_RECD_POS_SRC", "FX_ICHNG_RECD_POS_SRC", TransactionType.INTERCHANGE_ACCRUAL, TransactionType.INTERCHANGE_ACCRUAL),
    FX_ICHNG_RECD_POS_TGT("FX_ICHNG_RECD_POS_TGT", "FX_ICHNG_RECD_POS_TGT", TransactionType.INTERCHANGE_ACCRUAL, TransactionType.INTERCHANGE_ACCRUAL),
    FX_ICHNG_RECD_ECOMM_SRC("FX_ICHNG_RECD_ECOMM_SRC", "FX_ICHNG_RECD_ECOMM_SRC", TransactionType.INTERCHANGE_ACCRUAL, TransactionType.INTERCHANGE_ACCRUAL),
    FX_ICHNG_RECD_ECOMM_TGT("FX_ICHNG_RECD_ECOMM_TGT", "FX_ICHNG_RECD_ECOMM_TGT", TransactionType.INTERCHANGE_ACCRUAL, TransactionType.INTERCHANGE_ACCRUAL),
    FX_ICHNG_PAID_POS_SRC("FX_ICHNG_PAID_POS_SRC", "FX_ICHNG_PAID_POS_SRC", TransactionType.INTERCHANGE_PAYMENT, TransactionType.INTERCHANGE_PAYMENT),
    FX_ICHNG_PAID_POS_TGT("FX_ICHNG_PAID_POS_TGT", "FX_ICHNG_PAID_POS_TGT", TransactionType.INTERCHANGE_PAYMENT, TransactionType.INTERCHANGE_PAYMENT),
    FX_ICHNG_PAID_POS_VAT("FX_ICHNG_PAID_POS_VAT", "FX_ICHNG_PAID_POS_VAT", TransactionType.INTERCHANGE_PAYMENT, TransactionType.INTERCHANGE_PAYMENT),
    FX_ICHNG_PAID_ATM_WDRL_SRC("FX_ICHNG_PAID_ATM_WDRL_SRC", "FX_ICHNG_PAID_ATM_WDRL_SRC", TransactionType.INTERCHANGE_PAYMENT, TransactionType.INTERCHANGE_PAYMENT),
    FX_ICHNG_PAID_ATM_WDRL_TGT("FX_ICHNG_PAID_ATM_WDRL_TGT", "FX_ICHNG_PAID_ATM_WDRL_TGT", TransactionType.INTERCHANGE_PAYMENT, TransactionType.INTERCHANGE_PAYMENT),
    FX_ICHNG_PAID_ATM_WDRL_VAT("FX_ICHNG_PAID_ATM_WDRL_VAT", "FX_ICHNG_PAID_ATM_WDRL_VAT", TransactionType.INTERCHANGE_PAYMENT, TransactionType.INTERCHANGE_PAYMENT),
    FX_ICHNG_PAID_BAL_ENQ_SRC("FX_ICHNG_PAID_BAL_ENQ_SRC", "FX_ICHNG_PAID_BAL_ENQ_SRC", TransactionType.INTERCHANGE_PAYMENT, TransactionType.INTERCHANGE_PAYMENT),
    FX_ICHNG_PAID_BAL_ENQ_TGT("FX_ICHNG_PAID_BAL_ENQ_TGT", "FX_ICHNG_PAID_BAL_ENQ_TGT", TransactionType.INTERCHANGE_PAYMENT, TransactionType.INTERCHANGE_PAYMENT),
    FX_ICHNG_PAID_BAL_ENQ_VAT("FX_ICHNG_PAID_BAL_ENQ_VAT", "FX_ICHNG_PAID_BAL_ENQ_VAT", TransactionType.INTERCHANGE_PAYMENT, TransactionType.INTERCHANGE_PAYMENT),
    FX_ICHNG_PAID_DECLINE_TXN_SRC("FX_ICHNG_PAID_DECLINE_TXN_SRC", "FX_ICHNG_PAID_DECLINE_TXN_SRC", TransactionType.INTERCHANGE_PAYMENT, TransactionType.INTERCHANGE_PAYMENT),
    FX_ICHNG_PAID_DECLINE_TXN_TGT("FX_ICHNG_PAID_DECLINE_TXN_TGT", "FX_ICHNG_PAID_DECLINE_TXN_TGT", TransactionType.INTERCHANGE_PAYMENT, TransactionType.INTERCHANGE_PAYMENT),
    FX_ICHNG_PAID_DECLINE_TXN_VAT("FX_ICHNG_PAID_DECLINE_TXN_VAT", "FX_ICHNG_PAID_DECLINE_TXN_VAT", TransactionType.INTERCHANGE_PAYMENT, TransactionType.INTERCHANGE_PAYMENT),
    /**
     * As in the domestic MC_ legs, the _FEE ending is dropped and the processing-cost stem is
     * spelled PROCESNG. All eight legs store null types.
     */
    MC_INTNL_SWITCHING_SRC("MC_INTNL_SWITCHING_SRC", "MC_INTNL_SWITCHING_SRC", null, null),
    MC_INTNL_SWITCHING_TGT("MC_INTNL_SWITCHING_TGT", "MC_INTNL_SWITCHING_TGT", null, null),
    MC_INTNL_ASSESSMNT_SRC("MC_INTNL_ASSESSMNT_SRC", "MC_INTNL_ASSESSMNT_SRC", null, null),
    MC_INTNL_ASSESSMNT_TGT("MC_INTNL_ASSESSMNT_TGT", "MC_INTNL_ASSESSMNT_TGT", null, null),
    MC_INTNL_NTWRK_AVLBLTY_SRC("MC_INTNL_NTWRK_AVLBLTY_SRC", "MC_INTNL_NTWRK_AVLBLTY_SRC", null, null),
    MC_INTNL_NTWRK_AVLBLTY_TGT("MC_INTNL_NTWRK_AVLBLTY_TGT", "MC_INTNL_NTWRK_AVLBLTY_TGT", null, null),
    MC_INTNL_PROCESNG_COST_VAT_SRC("MC_INTNL_PROCESNG_COST_VAT_SRC", "MC_INTNL_PROCESNG_COST_VAT_SRC", null, null),
    MC_INTNL_PROCESNG_COST_VAT_TGT("MC_INTNL_PROCESNG_COST_VAT_TGT", "MC_INTNL_PROCESNG_COST_VAT_TGT", null, null),
    /**
     * FX_MARKUP_ACCT carries no _SRC/_TGT suffix, stores null types and has no case in fromString.
     */
    FX_MARKUP_ACCT("FX_MARKUP_ACCT", "FX Markup Account", null, null),
    CARD_GEMALTO_SOURCE("CARD_GEMALTO_SOURCE", "CARD_GEMALTO_SOURCE", null, null),
    CARD_GEMALTO_TARGET("CARD_GEMALTO_TARGET", "CARD_GEMALTO_TARGET", null, null),
    CARD_GEMALTO_VAT("CARD_GEMALTO_VAT", "CARD_GEMALTO_VAT", null, null),
    /**
     * The courier legs have one shared source, two alternative targets (_A_TARGET and _B_TARGET)
     * and a VAT leg. All four store null types.
     */
    CARD_COURIER_SOURCE("CARD_COURIER_SOURCE", "CARD_COURIER_SOURCE", null, null),
    CARD_COURIER_A_TARGET("CARD_COURIER_A_TARGET", "CARD_COURIER_A_TARGET", null, null),
    CARD_COURIER_B_TARGET("CARD_COURIER_B_TARGET", "CARD_COURIER_B_TARGET", null, null),
    CARD_COURIER_VAT("CARD_COURIER_VAT", "CARD_COURIER_VAT", null, null),
    /**
     * Each net-settlement leg stores null types, the same as the ICHNG_NET_STTL_ parent constants
     * that fromString does resolve.
     */
    ICHNG_NET_STTL_PURCHS_SRC("ICHNG_NET_STTL_PURCHS_SRC", "ICHNG_NET_STTL_PURCHS_SRC", null, null),
    ICHNG_NET_STTL_PURCHS_TGT("ICHNG_NET_STTL_PURCHS_TGT", "ICHNG_NET_STTL_PURCHS_TGT", null, null),
    ICHNG_NET_STTL_CASHBK_SRC("ICHNG_NET_STTL_CASHBK_SRC", "ICHNG_NET_STTL_CASHBK_SRC", null, null),
    ICHNG_NET_STTL_CASHBK_TGT("ICHNG_NET_STTL_CASHBK_TGT", "ICHNG_NET_STTL_CASHBK_TGT", null, null),
    ICHNG_NET_STTL_ATM_FIX_SRC("ICHNG_NET_STTL_ATM_FIX_SRC", "ICHNG_NET_STTL_ATM_FIX_SRC", null, null),
    ICHNG_NET_STTL_ATM_FIX_TGT("ICHNG_NET_STTL_ATM_FIX_TGT", "ICHNG_NET_STTL_ATM_FIX_TGT", null, null),
    ICHNG_NET_STTL_ATM_VAR_SRC("ICHNG_NET_STTL_ATM_VAR_SRC", "ICHNG_NET_STTL_ATM_VAR_SRC", null, null),
    ICHNG_NET_STTL_ATM_VAR_TGT("ICHNG_NET_STTL_ATM_VAR_TGT", "ICHNG_NET_STTL_ATM_VAR_TGT", null, null),
    ICHNG_NET_STTL_BAL_ENQ_SRC("ICHNG_NET_STTL_BAL_ENQ_SRC", "ICHNG_NET_STTL_BAL_ENQ_SRC", null, null),
    ICHNG_NET_STTL_BAL_ENQ_TGT("ICHNG_NET_STTL_BAL_ENQ_TGT", "ICHNG_NET_STTL_BAL_ENQ_TGT", null, null),
    ICHNG_NET_STTL_DECLN_TXN_SRC("ICHNG_NET_STTL_DECLN_TXN_SRC", "ICHNG_NET_STTL_DECLN_TXN_SRC", null, null),
    ICHNG_NET_STTL_DECLN_TXN_TGT("ICHNG_NET_STTL_DECLN_TXN_TGT", "ICHNG_NET_STTL_DECLN_TXN_TGT", null, null),
    /**
     * The unallocated-refund legs store null types, whereas CARD_REFUND_UNALLOCATED and
     * FX_CARD_REFUND_UNALLOCATED themselves map to CARD_REFUND.
     */
    CARD_REFUND_UNALLOCATED_SRC("CARD_REFUND_UNALLOCATED_SRC", "CARD_REFUND_UNALLOCATED_SRC", null, null),
    CARD_REFUND_UNALLOCATED_TGT("CARD_REFUND_UNALLOCATED_TGT", "CARD_REFUND_UNALLOCATED_TGT", null, null),
    FX_CARD_REFUND_UNALLOCATED_SRC("FX_CARD_REFUND_UNALLOCATED_SRC", "FX_CARD_REFUND_UNALLOCATED_SRC", null, null),
    FX_CARD_REFUND_UNALLOCATED_TGT("FX_CARD_REFUND_UNALLOCATED_TGT", "FX_CARD_REFUND_UNALLOCATED_TGT", null, null),
    /**
     * The SWIFT_ legs store null types, although each parent carries PAYMENT_IN or PAYMENT_OUT.
     * Several stems are shortened from the parent's name, for example PAYMENT to PMT and REVERSE
     * to REV, so a leg's name cannot be formed by adding a suffix to its parent's name.
     */
    SWIFT_PMT_OUT_SETTLE_SRC("SWIFT_PMT_OUT_SETTLE_SRC", "SWIFT_PMT_OUT_SETTLE_SRC", null, null),
    SWIFT_PMT_OUT_SETTLE_TGT("SWIFT_PMT_OUT_SETTLE_TGT", "SWIFT_PMT_OUT_SETTLE_TGT", null, null),
    SWIFT_PMT_IN_UNKNWN_CUST_SRC("SWIFT_PMT_IN_UNKNWN_CUST_SRC", "SWIFT_PMT_IN_UNKNWN_CUST_SRC", null, null),
    SWIFT_PMT_IN_UNKNWN_CUST_TGT("SWIFT_PMT_IN_UNKNWN_CUST_TGT", "SWIFT_PMT_IN_UNKNWN_CUST_TGT", null, null),
    SWIFT_IN_REV_UNKNWN_CUST_SRC("SWIFT_IN_REV_UNKNWN_CUST_SRC", "SWIFT_IN_REV_UNKNWN_CUST_SRC", null, null),
    SWIFT_IN_REV_UNKNWN_CUST_TGT("SWIFT_IN_REV_UNKNWN_CUST_TGT", "SWIFT_IN_REV_UNKNWN_CUST_TGT", null, null),
    SWIFT_UNALLOCATED_DEBIT_SRC("SWIFT_UNALLOCATED_DEBIT_SRC", "SWIFT_UNALLOCATED_DEBIT_SRC", null, null),
    SWIFT_UNALLOCATED_DEBIT_TGT("SWIFT_UNALLOCATED_DEBIT_TGT", "SWIFT_UNALLOCATED_DEBIT_TGT", null, null),
    SWIFT_UNALLOCATED_CREDIT_SRC("SWIFT_UNALLOCATED_CREDIT_SRC", "SWIFT_UNALLOCATED_CREDIT_SRC", null, null),
    SWIFT_UNALLOCATED_CREDIT_TGT("SWIFT_UNALLOCATED_CREDIT_TGT", "SWIFT_UNALLOCATED_CREDIT_TGT", null, null),
    SWIFT_PMT_SAMOS_CHRG_SRC("SWIFT_PMT_SAMOS_CHRG_SRC", "SWIFT_PMT_SAMOS_CHRG_SRC", null, null),
    SWIFT_PMT_SAMOS_CHRG_TGT("SWIFT_PMT_SAMOS_CHRG_TGT", "SWIFT_PMT_SAMOS_CHRG_TGT", null, null),
    SWIFT_PMT_SAMOS_CHRG_VAT("SWIFT_PMT_SAMOS_CHRG_VAT", "SWIFT_PMT_SAMOS_CHRG_VAT", null, null),
    SWIFT_PMT_FMD_CHRG_SRC("SWIFT_PMT_FMD_CHRG_SRC", "SWIFT_PMT_FMD_CHRG_SRC", null, null),
    SWIFT_PMT_FMD_CHRG_TGT("SWIFT_PMT_FMD_CHRG_TGT", "SWIFT_PMT_FMD_CHRG_TGT", null, null),
    SWIFT_PMT_FMD_CHRG_VAT("SWIFT_PMT_FMD_CHRG_VAT", "SWIFT_PMT_FMD_CHRG_VAT", null, null),
    SWIFT_UNALLOCATED_DBT_REV_SRC("SWIFT_UNALLOCATED_DBT_REV_SRC", "SWIFT_UNALLOCATED_DBT_REV_SRC", null, null),
    SWIFT_UNALLOCATED_DBT_REV_TGT("SWIFT_UNALLOCATED_DBT_REV_TGT", "SWIFT_UNALLOCATED_DBT_REV_TGT", null, null),
    SWIFT_PMT_SAMOS_INTEREST_SRC("SWIFT_PMT_SAMOS_INTEREST_SRC", "SWIFT_PMT_SAMOS_INTEREST_SRC", null, null),
    SWIFT_PMT_SAMOS_INTEREST_TGT("SWIFT_PMT_SAMOS_INTEREST_TGT", "SWIFT_PMT_SAMOS_INTEREST_TGT", null, null),
    SWIFT_STTLMT_TO_RESRV_ACCT_SRC("SWIFT_STTLMT_TO_RESRV_ACCT_SRC", "SWIFT_STTLMT_TO_RESRV_ACCT_SRC", null, null),
    SWIFT_STTLMT_TO_RESRV_ACCT_TGT("SWIFT_STTLMT_TO_RESRV_ACCT_TGT", "SWIFT_STTLMT_TO_RESRV_ACCT_TGT", null, null),
    SWIFT_RESRV_TO_STTLMT_ACCT_SRC("SWIFT_RESRV_TO_STTLMT_ACCT_SRC", "SWIFT_RESRV_TO_STTLMT_ACCT_SRC", null, null),
    SWIFT_RESRV_TO_STTLMT_ACCT_TGT("SWIFT_RESRV_TO_STTLMT_ACCT_TGT", "SWIFT_RESRV_TO_STTLMT_ACCT_TGT", null, null),
    SWIFT_SAMOS_INTEREST_PAID_SRC("SWIFT_SAMOS_INTEREST_PAID_SRC", "SWIFT_SAMOS_INTEREST_PAID_SRC", null, null),
    SWIFT_SAMOS_INTEREST_PAID_TGT("SWIFT_SAMOS_INTEREST_PAID_TGT", "SWIFT_SAMOS_INTEREST_PAID_TGT", null, null),
    SWIFT_PMT_CR_CARD_STTLMNT_SRC("SWIFT_PMT_CR_CARD_STTLMNT_SRC", "SWIFT_PMT_CR_CARD_STTLMNT_SRC", null, null),
    SWIFT_PMT_CR_CARD_STTLMNT_TGT("SWIFT_PMT_CR_CARD_STTLMNT_TGT", "SWIFT_PMT_CR_CARD_STTLMNT_TGT", null, null),
    SWIFT_TREASURY_BILL_MATURE_SRC("SWIFT_TREASURY_BILL_MATURE_SRC", "SWIFT_TREASURY_BILL_MATURE_SRC", null, null),
    SWIFT_TREASURY_BILL_MATURE_TGT("SWIFT_TREASURY_BILL_MATURE_TGT", "SWIFT_TREASURY_BILL_MATURE_TGT", null, null),
    SWIFT_TREASURY_BILL_PMT_SRC("SWIFT_TREASURY_BILL_PMT_SRC", "SWIFT_TREASURY_BILL_PMT_SRC", null, null),
    SWIFT_TREASURY_BILL_PMT_TGT("SWIFT_TREASURY_BILL_PMT_TGT", "SWIFT_TREASURY_BILL_PMT_TGT", null, null),
    /**
     * Unlike the SWIFT_ legs, the EFT_ legs are typed and have readable friendly labels. The legs
     * from here through EFT_INBND_UNPAID_DR_STTL_TGT all store PAYMENT_OUT. That includes
     * EFT_OUTBND_UNPAID_DR_STTL_SRC and _TGT, whose parent EFT_OUTBND_UNPAID_DEBITS_STTL maps to
     * PAYMENT_IN.
     */
    EFT_OUTBOUND_PMT_SETTLE_SRC("EFT_OUTBOUND_PMT_SETTLE_SRC", "EFT Outbound Payment Settlement Source", TransactionType.PAYMENT_OUT, TransactionType.PAYMENT_OUT),
    EFT_OUTBOUND_PMT_SETTLE_TGT("EFT_OUTBOUND_PMT_SETTLE_TGT", "EFT Outbound Payment Settlement Target", TransactionType.PAYMENT_OUT, TransactionType.PAYMENT_OUT),
    EFT_OUTBND_UNPAID_DEBITS_SRC("EFT_OUTBND_UNPAID_DEBITS_SRC", "EFT Outbound Unpaid Debits Source", TransactionType.PAYMENT_OUT, TransactionType.PAYMENT_OUT),
    EFT_OUTBND_UNPAID_DEBITS_TGT("EFT_OUTBND_UNPAID_DEBITS_TGT", "EFT Outbound Unpaid Debits Target", TransactionType.PAYMENT_OUT, TransactionType.PAYMENT_OUT),
    EFT_OUTBND_UNPAID_DR_STTL_SRC("EFT_OUTBND_UNPAID_DR_STTL_SRC", "EFT Outbound Unpaid Debits Settlement Source", TransactionType.PAYMENT_OUT, TransactionType.PAYMENT_OUT),
    EFT_OUTBND_UNPAID_DR_STTL_TGT("EFT_OUTBND_UNPAID_DR_STTL_TGT", "EFT Outbound Unpaid Debits Settlement Target", TransactionType.PAYMENT_OUT, TransactionType.PAYMENT_OUT),
    EFT_OUTBND_UNPAID_CREDITS_SRC("EFT_OUTBND_UNPAID_CREDITS_SRC", "EFT Outbound Unpaid Credits Source", TransactionType.PAYMENT_OUT, TransactionType.PAYMENT_OUT),
    EFT_OUTBND_UNPAID_CREDITS_TGT("EFT_OUTBND_UNPAID_CREDITS_TGT", "EFT Outbound Unpaid Credits Target", TransactionType.PAYMENT_OUT, TransactionType.PAYMENT_OUT),
    EFT_OUTBND_UNPAID_CR_STTL_SRC("EFT_OUTBND_UNPAID_CR_STTL_SRC", "EFT Outbound Unpaid Credits Settlement Source", TransactionType.PAYMENT_OUT, TransactionType.PAYMENT_OUT),
    EFT_OUTBND_UNPAID_CR_STTL_TGT("EFT_OUTBND_UNPAID_CR_STTL_TGT", "EFT Outbound Unpaid Credits Settlement Target", TransactionType.PAYMENT_OUT, TransactionType.PAYMENT_OUT),
    EFT_INBND_UNPAID_DEBITS_SRC("EFT_INBND_UNPAID_DEBITS_SRC", "EFT Inbound Unpaid Debits Source", TransactionType.PAYMENT_OUT, TransactionType.PAYMENT_OUT),
    EFT_INBND_UNPAID_DEBITS_TGT("EFT_INBND_UNPAID_DEBITS_TGT", "EFT Inbound Unpaid Debits Target", TransactionType.PAYMENT_OUT, TransactionType.PAYMENT_OUT),
    EFT_INBND_UNPAID_DR_STTL_SRC("EFT_INBND_UNPAID_DR_STTL_SRC", "EFT Inbound Unpaid Debits Settlement Source", TransactionType.PAYMENT_OUT, TransactionType.PAYMENT_OUT),
    EFT_INBND_UNPAID_DR_STTL_TGT("EFT_INBND_UNPAID_DR_STTL_TGT", "EFT Inbound Unpaid Debits Settlement Target", TransactionType.PAYMENT_OUT, TransactionType.PAYMENT_OUT),
    /**
     * The dispute-settlement legs map to PAYMENT_IN, the same as their _SETTLE parents.
     */
    EFT_DISPUTE_DO_NEW_SETTLE_SRC("EFT_DISPUTE_DO_NEW_SETTLE_SRC", "EFT Dispute Debit Order New Settle Source", TransactionType.PAYMENT_IN, TransactionType.PAYMENT_IN),
    EFT_DISPUTE_DO_NEW_SETTLE_TGT("EFT_DISPUTE_DO_NEW_SETTLE_TGT", "EFT Dispute Debit Order New Settle Target", TransactionType.PAYMENT_IN, TransactionType.PAYMENT_IN),
    EFT_DISPUTE_DO_40_SETTLE_SRC("EFT_DISPUTE_DO_40_SETTLE_SRC", "EFT Dispute Debit Order 40 Settle Source", TransactionType.PAYMENT_IN, TransactionType.PAYMENT_IN),
    EFT_DISPUTE_DO_40_SETTLE_TGT("EFT_DISPUTE_DO_40_SETTLE_TGT", "EFT Dispute Debit Order 40 Settle Target", TransactionType.PAYMENT_IN, TransactionType.PAYMENT_IN),
    /**
     * The minimum-charge and debit-charge sets each have a _VAT leg next to _SRC and _TGT. The
     * revenue set has only _SRC and _TGT. Each leg keeps its parent's direction: PAYMENT_IN for
     * revenue and minimum charge, PAYMENT_OUT for debit charges.
     */
    EFT_BSV_CHARGES_REVENUE_SRC("EFT_BSV_CHARGES_REVENUE_SRC", "EFT Bankserv Charges Revenue Source", TransactionType.PAYMENT_IN, TransactionType.PAYMENT_IN),
    EFT_BSV_CHARGES_REVENUE_TGT("EFT_BSV_CHARGES_REVENUE_TGT", "EFT Bankserv Charges Revenue Target", TransactionType.PAYMENT_IN, TransactionType.PAYMENT_IN),
    EFT_BSV_CHARGES_MINCHGCR_SRC("EFT_BSV_CHARGES_MINCHGCR_SRC", "EFT BankServ Charges Min Chg Cr Source", TransactionType.PAYMENT_IN, TransactionType.PAYMENT_IN),
    EFT_BSV_CHARGES_MINCHGCR_TGT("EFT_BSV_CHARGES_MINCHGCR_TGT", "EFT BankServ Charges Min Chg Cr Target", TransactionType.PAYMENT_IN, TransactionType.PAYMENT_IN),
    EFT_BSV_CHARGES_MINCHGCR_VAT("EFT_BSV_CHARGES_MINCHGCR_VAT", "EFT BankServ Charges Min Chg Cr VAT", TransactionType.PAYMENT_IN, TransactionType.PAYMENT_IN),
    EFT_BSV_DEBIT_CHARGES_SRC("EFT_BSV_DEBIT_CHARGES_SRC", "EFT BankServ Debit Charges Source", TransactionType.PAYMENT_OUT, TransactionType.PAYMENT_OUT),
    EFT_BSV_DEBIT_CHARGES_TGT("EFT_BSV_DEBIT_CHARGES_TGT", "EFT BankServ Debit Charges Target", TransactionType.PAYMENT_OUT, TransactionType.PAYMENT_OUT),
    EFT_BSV_DEBIT_CHARGES_VAT("EFT_BSV_DEBIT_CHARGES_VAT", "EFT BankServ Debit Charges VAT", TransactionType.PAYMENT_OUT, TransactionType.PAYMENT_OUT),
    /**
     * This fee triple maps to PAYMENT_OUT, while its parent BZ_SEND_MONEY_MARKET_CTR_FEE maps to
     * SEND_MONEY. Its stem is also shortened from MARKET to MKT.
     */
    BZ_SEND_MONEY_MKT_CTR_FEE_SRC("BZ_SEND_MONEY_MKT_CTR_FEE_SRC", "Bz Send Money Money Market Counter Fee Source", TransactionType.PAYMENT_OUT, TransactionType.PAYMENT_OUT),
    BZ_SEND_MONEY_MKT_CTR_FEE_TGT("BZ_SEND_MONEY_MKT_CTR_FEE_TGT", "Bz Send Money Money Market Counter Fee Target", TransactionType.PAYMENT_OUT, TransactionType.PAYMENT_OUT),
    BZ_SEND_MONEY_MKT_CTR_FEE_VAT("BZ_SEND_MONEY_MKT_CTR_FEE_VAT", "Bz Send Money Money Market Counter Fee Vat", TransactionType.PAYMENT_OUT, TransactionType.PAYMENT_OUT),
    /**
     * The last pair keeps SEND_MONEY, like the BZ_SEND_MONEY_ constants. Its stem uses TO_ where
     * the parent constant uses OFF_US_.
     */
    BZ_SEND_MONEY_TO_SHOPRITE_SRC("BZ_SEND_MONEY_TO_SHOPRITE_SRC", "BZ Send Money Off Us Shoprite Source", TransactionType.SEND_MONEY, TransactionType.SEND_MONEY),
    BZ_SEND_MONEY_TO_SHOPRITE_TGT("BZ_SEND_MONEY_TO_SHOPRITE_TGT", "BZ Send Money Off Us Shoprite Target", TransactionType.SEND_MONEY, TransactionType.SEND_MONEY),

    /**
     * DEFAULT_TYPE stores null for both types, yet fromString resolves it. So
     * fromString("DEFAULT_TYPE") returns a non-null constant whose types are null. The semicolon
     * after this constant ends the constant list; Java requires it before the fields that follow.
     */
    DEFAULT_TYPE("DEFAULT_TYPE", "Default Type", null, null);

    /**
     * Each constant passes its own name as text, so getText() and name() return the same string.
     * This is the string fromString matches on for the constants it resolves.
     */
    private final String text;
    /**
     * A label for display only; fromString never reads it. For many constants, above all the
     * _SRC/_TGT legs, it simply repeats the code.
     */
    private final String friendlyName;
    /**
     * May be null. Fourteen parent constants, most _SRC/_TGT legs and DEFAULT_TYPE store null
     * here, so readers must check before dereferencing.
     */
    private final TransactionType transactionTypeIn;
    /**
     * Holds the fourth constructor argument. It is null for the same constants as
     * transactionTypeIn, because no constant supplies one type without the other.
     */
    private final TransactionType transactionTypeOut;

    /**
     * Returns the stored code, which for each constant declared here equals name().
     */
    public String getText() {
        return text;
    }

    /**
     * Returns the third constructor argument unchanged, which may be null. toTransactionTypeIn()
     * returns this same field.
     */
    public TransactionType getTransactionTypeIn() {
        return transactionTypeIn;
    }

    /**
     * Returns the fourth constructor argument unchanged, which may be null. toTransactionTypeOut()
     * returns this same field.
     */
    public TransactionType getTransactionTypeOut() {
        return transactionTypeOut;
    }

    /**
     * Enum constructors are implicitly private, and this one runs once per constant when the class
     * is first initialised. It does no checks, so null types and duplicate labels are stored as
     * given.
     */
    PostingTransactionType(String text, String friendlyName, TransactionType transactionTypeIn, TransactionType transactionTypeOut) {
        this.text = text;
        this.friendlyName = friendlyName;
        this.transactionTypeIn = transactionTypeIn;
        this.transactionTypeOut = transactionTypeOut;
    }

    /**
     * Returns the same field as getTransactionTypeIn(). The two methods are interchangeable, and a
     * change to one should be made to the other.
     */
    public TransactionType toTransactionTypeIn() {
        return transactionTypeIn;
    }

    /**
     * Returns the same field as getTransactionTypeOut(), so the two methods always agree.
     */
    public TransactionType toTransactionTypeOut() {
        return transactionTypeOut;
    }

    /**
     * Returns the display label set by the constructor.
     */
    public String getFriendlyName() {
        return friendlyName;
    }

    // Only a subset of the constants is resolvable by name; anything else yields null.
    public static PostingTransactionType fromString(String s) {
        // A switch on a String calls s.hashCode(), so a null argument throws NullPointerException
        // instead of reaching default. Matching is exact and case-sensitive, with no trimming:
        // "debit_order" and " DEBIT_ORDER" both fall to default and return null. Enum.valueOf, by
        // contrast, throws IllegalArgumentException for an unknown name.
        switch (s) {
            // Each case returns at once, so no case falls through into the next. A second case
            // with the same string would not compile, so adding an entry can never silently shadow
            // an existing one.
            case "DEBIT_ORDER": return DEBIT_ORDER;
            case "ATM_WITHDRAWAL": return ATM_WITHDRAWAL;
            case "ATM_DEPOSIT": return ATM_DEPOSIT;
            case "TRANSFER": return TRANSFER;
            case "PAY_ON_US": return PAY_ON_US;
            case "CARD_PURCHASE": return CARD_PURCHASE;
            case "CARD_CASH_BACK": return CARD_CASH_BACK;
            case "CARD_PURCHASE_WITH_CASH_BACK": return CARD_PURCHASE_WITH_CASH_BACK;
            case "CARD_REVERSAL": return CARD_REVERSAL;
            case "CARD_REVERSAL_AFTER_14DAYS": return CARD_REVERSAL_AFTER_14DAYS;
            case "CARD_AUTOMATED_REVERSAL": return CARD_AUTOMATED_REVERSAL;
            case "CARD_REFUND": return CARD_REFUND;
            case "CARD_REFUND_UNALLOCATED": return CARD_REFUND_UNALLOCATED;
            case "CARD_CASH_IN_AT_POS": return CARD_CASH_IN_AT_POS;
            case "CARD_OP_LOSS_INSUF_FNDS": return CARD_OP_LOSS_INSUF_FNDS;
            case "PAYMENT": return PAYMENT;
            case "BUY_ELECTRICITY": return BUY_ELECTRICITY;
            case "BUY_PREPAID_AIRTIME": return BUY_PREPAID_AIRTIME;
            case "BUY_DATA": return BUY_DATA;
            case "BUY_SMS": return BUY_SMS;
            case "BUY_OTHER": return BUY_OTHER;
            case "BUY_ELECTRICITY_EOD_CLEAR": return BUY_ELECTRICITY_EOD_CLEAR;
            case "BUY_PREPAID_AIRTIME_EOD_CLEAR": return BUY_PREPAID_AIRTIME_EOD_CLEAR;
            case "BUY_DATA_EOD_CLEAR": return BUY_DATA_EOD_CLEAR;
            case "BUY_SMS_EOD_CLEAR": return BUY_SMS_EOD_CLEAR;
            case "BUY_OTHER_EOD_CLEAR": return BUY_OTHER_EOD_CLEAR;
            case "DEPOSITS": return DEPOSITS;
            case "BZ_SEND_MONEY_TO_CELL_NO": return BZ_SEND_MONEY_TO_CELL_NO;
            case "BZ_SEND_MONEY_ON_US_INTERIM": return BZ_SEND_MONEY_ON_US_INTERIM;
            case "BZ_SEND_MONEY_ON_US_FINAL": return BZ_SEND_MONEY_ON_US_FINAL;
            case "BZ_SEND_MONEY_EXPIRE_REVERSAL": return BZ_SEND_MONEY_EXPIRE_REVERSAL;
            case "BZ_SEND_MONEY_NEW_TGT_ACC": return BZ_SEND_MONEY_NEW_TGT_ACC;
            case "BZ_SEND_MONEY_MARKET_CTR_FEE": return BZ_SEND_MONEY_MARKET_CTR_FEE;
            case "BZ_SEND_MONEY_OFF_US_SHOPRITE": return BZ_SEND_MONEY_OFF_US_SHOPRITE;
            case "BZ_SEND_MONEY_CLEARING": return BZ_SEND_MONEY_CLEARING;
            case "RECEIVE_MONEY": return RECEIVE_MONEY;
            case "INTEREST": return INTEREST;
            case "QR_PAY": return QR_PAY;
            case "QR_RECEIVE": return QR_RECEIVE;
            case "JOURNAL": return JOURNAL;
            case "SAMOS_CHARGES": return SAMOS_CHARGES;
            case "SAMOS": return SAMOS;
            case "SAMOS_INTEREST": return SAMOS_INTEREST;
            case "CARD_SEND_MONEY": return CARD_SEND_MONEY;
            case "CARD_CASH_DISBURSEMENT": return CARD_CASH_DISBURSEMENT;
            case "CARD_PAYMENT": return CARD_PAYMENT;
            case "CARD_ATM_BALANCE_ENQUIRY": return CARD_ATM_BALANCE_ENQUIRY;
            case "CARD_RETAILER_PICKUP": return CARD_RETAILER_PICKUP;
            case "CARD_METRO_COURIER_DELIVERY": return CARD_METRO_COURIER_DELIVERY;
            case "CARD_RURAL_COURIER_DELIVERY": return CARD_RURAL_COURIER_DELIVERY;
            case "DECLINE_INSUFFICIENT_FUNDS": return DECLINE_INSUFFICIENT_FUNDS;
            case "DECLINE_LIMITS_EXCEEDED": return DECLINE_LIMITS_EXCEEDED;
            case "DECLINE_ATM_OFF": return DECLINE_ATM_OFF;
            case "DECLINE_LOCKED_CARD": return DECLINE_LOCKED_CARD;
            case "DECLINE_WRONG_PIN": return DECLINE_WRONG_PIN;
            case "DECLINE_LOCAL_LIMIT_EXCEEDED": return DECLINE_LOCAL_LIMIT_EXCEEDED;
            case "DECLINE_ONLINE_LIMIT_EXCEEDED": return DECLINE_ONLINE_LIMIT_EXCEEDED;
            case "DECLINE_NEW_CARD_NO_ACTIVE": return DECLINE_NEW_CARD_NO_ACTIVE;
            case "DECLINE_OLDCARDUSED_NO_CANCEL": return DECLINE_OLDCARDUSED_NO_CANCEL;
            case "DECLINE_WRONG_PIN_NO_FEE": return DECLINE_WRONG_PIN_NO_FEE;
            case "ATM_BALANCE_ENQUIRY_NO_FEE": return ATM_BALANCE_ENQUIRY_NO_FEE;
            case "ATM_WITHDRAWAL_NO_FEE": return ATM_WITHDRAWAL_NO_FEE;
            case "DECLINE_MAGSTRIPE_NO_FEE": return DECLINE_MAGSTRIPE_NO_FEE;
            case "DECLINE_CROSSLANE_NO_FEE": return DECLINE_CROSSLANE_NO_FEE;
            case "DECLINE_ATM_BAL_ENQ_INSUF_FUND": return DECLINE_ATM_BAL_ENQ_INSUF_FUND;
            case "DECLINE_ATM_BAL_ENQ_WRONG_PIN": return DECLINE_ATM_BAL_ENQ_WRONG_PIN;
            case "DECLINE_ATM_BAL_ENQ_NEW_CARD": return DECLINE_ATM_BAL_ENQ_NEW_CARD;
            case "DECLINE_ATM_BAL_ENQ_LOCK_CARD": return DECLINE_ATM_BAL_ENQ_LOCK_CARD;
            case "CARD_CLEARING": return CARD_CLEARING;
            case "CARD_REVERSAL_CLEARING": return CARD_REVERSAL_CLEARING;
            case "CARD_CASH_IN_CLEARING": return CARD_CASH_IN_CLEARING;
            case "CARD_SETTLEMENT": return CARD_SETTLEMENT;
            case "CARD_CASH_IN_SETTLEMENT": return CARD_CASH_IN_SETTLEMENT;
            case "FRCD_CLRING_SUFF_FNDS": return FRCD_CLRING_SUFF_FNDS;
            case "ICHNG_FRCD_CLR_SUFF_FNDS": return ICHNG_FRCD_CLR_SUFF_FNDS;
            case "FRCD_STTLMT_SUFF_FNDS": return FRCD_STTLMT_SUFF_FNDS;
            // No case above covers FRCD_CLRING_INSUFF_FNDS, ICHNG_FRCD_CLR_INSUFF_FNDS or
            // FRCD_STTLMT_INSUFF_FNDS, so those codes reach default. The MC_ constants resolved
            // from here on have null types.
            case "MC_DOMESTIC_SWITCHING_FEE": return MC_DOMESTIC_SWITCHING_FEE;
            case "MC_DOMESTIC_ASSESSMNT_FEE": return MC_DOMESTIC_ASSESSMNT_FEE;
            case "MC_DMSTC_NTWRK_AVLBLTY_FEE": return MC_DMSTC_NTWRK_AVLBLTY_FEE;
            case "MC_DMSTC_PROCESSNG_COST_VAT": return MC_DMSTC_PROCESSNG_COST_VAT;
            case "CARD_PERSONALISATION": return CARD_PERSONALISATION;
            case "CARD_TO_GEMALTO": return CARD_TO_GEMALTO;
            case "CARD_TO_COURIER_A": return CARD_TO_COURIER_A;
            case "CARD_TO_COURIER_B": return CARD_TO_COURIER_B;
            case "ICHNG_NET_STTL_PURCHS": return ICHNG_NET_STTL_PURCHS;
            case "ICHNG_NET_STTL_CASHBK": return ICHNG_NET_STTL_CASHBK;
            case "ICHNG_NET_STTL_ATM_FIX": return ICHNG_NET_STTL_ATM_FIX;
            case "ICHNG_NET_STTL_ATM_VAR": return ICHNG_NET_STTL_ATM_VAR;
            case "ICHNG_NET_STTL_BAL_ENQ": return ICHNG_NET_STTL_BAL_ENQ;
            case "ICHNG_NET_STTL_DECLN_TXN": return ICHNG_NET_STTL_DECLN_TXN;
            case "ICHNG_RECD_ECOMM": return ICHNG_RECD_ECOMM;
            case "ICHNG_PAID_DECLINE_TXN": return ICHNG_PAID_DECLINE_TXN;
            case "ICHNG_RECD_CASH_IN": return ICHNG_RECD_CASH_IN;
            case "INTEREST_DAILY_ACCRUAL": return INTEREST_DAILY_ACCRUAL;
            case "INTEREST_CAPITALISATION": return INTEREST_CAPITALISATION;
            case "INTEREST_ACCRUAL_ADJUSTMENT": return INTEREST_ACCRUAL_ADJUSTMENT;
            case "NOTICE_REDIRECT_ACCRUAL": return NOTICE_REDIRECT_ACCRUAL;
            case "NOTICE_BRKG_INTEREST_FOREGONE": return NOTICE_BRKG_INTEREST_FOREGONE;
            case "NOTICE_REDIRECT_ACCRUAL_CLOSE": return NOTICE_REDIRECT_ACCRUAL_CLOSE;
            case "NOTICE_BRK_INTRST_FRGONE_CLOSE": return NOTICE_BRK_INTRST_FRGONE_CLOSE;
            case "BUSINESS_NO_KYC_MONEY_MVMNT": return BUSINESS_NO_KYC_MONEY_MVMNT;
            case "BUSINESS_KYC_DONE_MONEY_MVMNT": return BUSINESS_KYC_DONE_MONEY_MVMNT;
            case "SWIFT_PAYMENT_OUT": return SWIFT_PAYMENT_OUT;
            case "SWIFT_PAYMENT_OUT_SETTLE": return SWIFT_PAYMENT_OUT_SETTLE;
            case "SWIFT_PAYMENT_IN": return SWIFT_PAYMENT_IN;
            case "SWIFT_PAYMENT_IN_UNKNWN_CUST": return SWIFT_PAYMENT_IN_UNKNWN_CUST;
            case "SWIFT_IN_REVERSE_UNKNWN_CUST": return SWIFT_IN_REVERSE_UNKNWN_CUST;
            case "SWIFT_PMT_OUT_FUNDS_RETURNED": return SWIFT_PMT_OUT_FUNDS_RETURNED;
            case "SWIFT_PMT_OUT_UNSUCCESSFUL": return SWIFT_PMT_OUT_UNSUCCESSFUL;
            case "SWIFT_UNALLOCATED_DEBIT": return SWIFT_UNALLOCATED_DEBIT;
            case "SWIFT_UNALLOCATED_CREDIT": return SWIFT_UNALLOCATED_CREDIT;
            case "SWIFT_PMT_SAMOS_CHRG": return SWIFT_PMT_SAMOS_CHRG;
            case "SWIFT_PMT_FMD_CHRG": return SWIFT_PMT_FMD_CHRG;
            case "SWIFT_UNALLOCATED_DBT_REVERSE": return SWIFT_UNALLOCATED_DBT_REVERSE;
            case "SWIFT_PMT_SAMOS_INTEREST": return SWIFT_PMT_SAMOS_INTEREST;
            case "SWIFT_STTLMT_TO_RESRV_ACCT": return SWIFT_STTLMT_TO_RESRV_ACCT;
            case "SWIFT_RESRV_TO_STTLMT_ACCT": return SWIFT_RESRV_TO_STTLMT_ACCT;
            case "SWIFT_SAMOS_INTEREST_PAID": return SWIFT_SAMOS_INTEREST_PAID;
            case "SWIFT_PMT_CR_CARD_STTLMNT": return SWIFT_PMT_CR_CARD_STTLMNT;
            case "SWIFT_TREASURY_BILL_MATURE": return SWIFT_TREASURY_BILL_MATURE;
            case "SWIFT_TREASURY_BILL_PMT": return SWIFT_TREASURY_BILL_PMT;
            case "EFT_OUTBOUND_PMT": return EFT_OUTBOUND_PMT;
            case "EFT_OUTBOUND_PMT_SETTLE": return EFT_OUTBOUND_PMT_SETTLE;
            case "EFT_OUTBND_UNPAID_DEBITS": return EFT_OUTBND_UNPAID_DEBITS;
            case "EFT_OUTBND_UNPAID_DEBITS_STTL": return EFT_OUTBND_UNPAID_DEBITS_STTL;
            case "EFT_OUTBND_UNPAID_CREDITS": return EFT_OUTBND_UNPAID_CREDITS;
            case "EFT_OUTBND_UNPAID_CREDITS_STTL": return EFT_OUTBND_UNPAID_CREDITS_STTL;
            case "EFT_INBND_CR_RECEIPTS": return EFT_INBND_CR_RECEIPTS;
            case "EFT_INBND_DR_DO_PMTS": return EFT_INBND_DR_DO_PMTS;
            case "EFT_INBND_DR_DO_SUFF_FND_PMT": return EFT_INBND_DR_DO_SUFF_FND_PMT;
            case "EFT_INBND_UNPAID_CREDITS": return EFT_INBND_UNPAID_CREDITS;
            case "EFT_INBND_UNPAID_DEBITS": return EFT_INBND_UNPAID_DEBITS;
            case "EFT_INBND_UNPAID_DEBITS_STTL": return EFT_INBND_UNPAID_DEBITS_STTL;
            case "EFT_SEC_REQ_CREDIT": return EFT_SEC_REQ_CREDIT;
            case "EFT_SEC_REQ_DEBIT": return EFT_SEC_REQ_DEBIT;
            case "EFT_DISPUTE_DO_NEW": return EFT_DISPUTE_DO_NEW;
            case "EFT_DISPUTE_DO_NEW_SETTLE": return EFT_DISPUTE_DO_NEW_SETTLE;
            case "EFT_DISPUTE_DO_40": return EFT_DISPUTE_DO_40;
            case "EFT_DISPUTE_DO_40_SETTLE": return EFT_DISPUTE_DO_40_SETTLE;
            case "EFT_DISPUTE_DO_40_FEES": return EFT_DISPUTE_DO_40_FEES;
            case "EFT_STOP_DEBIT_ORDER_FEES": return EFT_STOP_DEBIT_ORDER_FEES;
            case "EFT_BSV_CHARGES_REVENUE": return EFT_BSV_CHARGES_REVENUE;
            case "EFT_BSV_CHARGES_MINCHGCR": return EFT_BSV_CHARGES_MINCHGCR;
            case "EFT_BSV_DEBIT_CHARGES": return EFT_BSV_DEBIT_CHARGES;
            case "SMS_NOTIFICATION_FEE": return SMS_NOTIFICATION_FEE;
            case "EMAIL_NOTIFICATION_FEE": return EMAIL_NOTIFICATION_FEE;
            case "FX_ATM_WITHDRAWAL": return FX_ATM_WITHDRAWAL;
            case "FX_CARD_PURCHASE": return FX_CARD_PURCHASE;
            case "FX_CARD_CASH_BACK": return FX_CARD_CASH_BACK;
            case "FX_CARD_PURCHASE_WITH_CASHBACK": return FX_CARD_PURCHASE_WITH_CASHBACK;
            case "FX_CARD_REVERSAL": return FX_CARD_REVERSAL;
            case "FX_CARD_AUTOMATED_REVERSAL": return FX_CARD_AUTOMATED_REVERSAL;
            case "FX_CARD_REFUND": return FX_CARD_REFUND;
            case "FX_CARD_REFUND_UNALLOCATED": return FX_CARD_REFUND_UNALLOCATED;
            case "FX_CARD_CASH_DISBURSEMENT": return FX_CARD_CASH_DISBURSEMENT;
            case "FX_CARD_ATM_BALANCE_ENQUIRY": return FX_CARD_ATM_BALANCE_ENQUIRY;
            case "FX_CARD_OP_LOSS_INSUF_FNDS": return FX_CARD_OP_LOSS_INSUF_FNDS;
            case "FX_DECLINE_INSUFFICIENT_FUNDS": return FX_DECLINE_INSUFFICIENT_FUNDS;
            case "FX_DECLINE_LIMITS_EXCEEDED": return FX_DECLINE_LIMITS_EXCEEDED;
            case "FX_DECLINE_ATM_OFF": return FX_DECLINE_ATM_OFF;
            case "FX_DECLINE_LOCKED_CARD": return FX_DECLINE_LOCKED_CARD;
            case "FX_DECLINE_WRONG_PIN": return FX_DECLINE_WRONG_PIN;
            case "FX_DECLINE_GLOBAL_LMT_EXCEEDED": return FX_DECLINE_GLOBAL_LMT_EXCEEDED;
            case "FX_DECLINE_SDA_LIMIT_EXCEEDED": return FX_DECLINE_SDA_LIMIT_EXCEEDED;
            case "FX_DECLINE_ONLINE_LMT_EXCEEDED": return FX_DECLINE_ONLINE_LMT_EXCEEDED;
            case "FX_DECLINE_NEW_CARD_NO_ACTIVE": return FX_DECLINE_NEW_CARD_NO_ACTIVE;
            case "FX_DECLINE_OLDCARDUSED_NOCANCL": return FX_DECLINE_OLDCARDUSED_NOCANCL;
            case "FX_DECLINE_BAL_ENQ_LOCKCARD": return FX_DECLINE_BAL_ENQ_LOCKCARD;
            case "FX_CARD_CLEARING": return FX_CARD_CLEARING;
            case "FX_CARD_REVERSAL_CLEARING": return FX_CARD_REVERSAL_CLEARING;
            case "FX_CARD_SETTLEMENT": return FX_CARD_SETTLEMENT;
            case "FX_FRCD_CLRING_SUFF_FNDS": return FX_FRCD_CLRING_SUFF_FNDS;
            case "FX_ICHG_FRCD_CLR_SUFF_FNDS": return FX_ICHG_FRCD_CLR_SUFF_FNDS;
            case "FX_FRCD_STTLMT_SUFF_FNDS": return FX_FRCD_STTLMT_SUFF_FNDS;
            // The three FX_ insufficient-funds clearing and settlement codes have no case before
            // this point, so fromString returns null for them.
            case "FX_ICHNG_RECD_POS": return FX_ICHNG_RECD_POS;
            case "FX_ICHNG_RECD_ECOMM": return FX_ICHNG_RECD_ECOMM;
            case "FX_ICHNG_PAID_POS": return FX_ICHNG_PAID_POS;
            case "FX_ICHNG_PAID_ATM_WDRL": return FX_ICHNG_PAID_ATM_WDRL;
            case "FX_ICHNG_PAID_BAL_ENQ": return FX_ICHNG_PAID_BAL_ENQ;
            case "FX_ICHNG_PAID_DECLINE_TXN": return FX_ICHNG_PAID_DECLINE_TXN;
            case "MC_INTNL_SWITCHING_FEE": return MC_INTNL_SWITCHING_FEE;
            case "MC_INTNL_ASSESSMNT_FEE": return MC_INTNL_ASSESSMNT_FEE;
            case "MC_INTNL_NTWRK_AVLBLTY_FEE": return MC_INTNL_NTWRK_AVLBLTY_FEE;
            case "MC_INTNL_PROCESSNG_COST_VAT": return MC_INTNL_PROCESSNG_COST_VAT;
            case "ADDTNL_CHQ_ACCT_OPENING_FEE": return ADDTNL_CHQ_ACCT_OPENING_FEE;
            // GL_STRING_POSTING, INTEREST_DAILY_ACCRUAL_SRC, INTEREST_DAILY_ACCRUAL_TGT and
            // FX_MARKUP_ACCT have no case, so each of them returns null.
            case "ALLOCATION": return ALLOCATION;
            // This case returns a constant whose two types are null, so a non-null result from
            // fromString does not guarantee non-null types.
            case "DEFAULT_TYPE": return DEFAULT_TYPE;
            // Reached by the empty string, by any unknown or differently cased code, and by every
            // _SRC, _TGT and _VAT name, even though matching constants exist for those names.
            default: return null;
        }
    }
}

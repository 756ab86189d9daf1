/*
 * Names where a transaction came from, giving each constant a code text, a display name and the
 * TransactionSource it reports as. Several constants share one source, so converting a constant to
 * its source and back can land on a different constant. fromString parses the code text, and
 * fromTransactionSource picks one constant for each source.
 */
package za.co.torbeto.phoenix.common.global.device.enums;

import za.co.torbeto.phoenix.common.global.transaction.enums.TransactionSource;

public enum DeviceType {

    BZ_APP("BZ_APP", "App",TransactionSource.BANK_ZERO),
    ATM("ATM", "ATM",TransactionSource.ATM),
    POS("POS", "POS",TransactionSource.POS),
    E_COMMERCE("E_COMMERCE","eCommerce",TransactionSource.ECOMMERCE),
    BANKSERV("BANKSERV","Bankserv",TransactionSource.BANKSERV),
    SYSTEM_GENERATED("SYSTEM_GENERATED","System Generated",TransactionSource.BANK_ZERO),
    XERO("XERO","Xero",TransactionSource.XERO),
    SAMOS("SAMOS","Samos",TransactionSource.SAMOS),
    SCHEDULED_TRANSFER("SCHEDULED_TRANSFER","Scheduled Transfer",TransactionSource.BANK_ZERO),
    SCHEDULED_PAYMENT("SCHEDULED_PAYMENT","Scheduled Payment",TransactionSource.BANK_ZERO),
    UNKNOWN("UNKNOWN","Unknown",TransactionSource.UNKNOWN),
    BACK_OFFICE("BACK_OFFICE","Back Office",TransactionSource.BANK_ZERO);
    
    
    private final String text;
    private final String friendlyName;

    private final TransactionSource transactionSource;

    /**
     * @return the text
     */
    public String getText() {
        return text;
    }

    /**
     * @return the transaction source
     */
    public TransactionSource getTransactionSource() {
        return transactionSource;
    }

    private DeviceType(final String text, final String friendlyName, final TransactionSource transactionSource) {
        this.text = text;
        this.friendlyName = friendlyName;
        this.transactionSource = transactionSource;
    }

    public TransactionSource toTransactionSource(){
        return transactionSource;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

   /**
    * Matching is exact and case-sensitive. Since each text equals its constant name, this behaves
    * like valueOf, except that unknown text returns null instead of throwing; a null argument
    * still throws NullPointerException from the string switch.
    */
   public static DeviceType fromString(String transactionType){
        switch (transactionType) {
            case "BZ_APP": return BZ_APP;
            case "ATM": return ATM;
            case "POS": return POS;
            case "E_COMMERCE": return E_COMMERCE;
            case "BANKSERV": return BANKSERV;
            case "SYSTEM_GENERATED": return SYSTEM_GENERATED;
            case "XERO": return XERO;
            case "SAMOS": return SAMOS;
            case "SCHEDULED_TRANSFER": return SCHEDULED_TRANSFER;
            case "SCHEDULED_PAYMENT": return SCHEDULED_PAYMENT;
            case "UNKNOWN": return UNKNOWN;
            case  "BACK_OFFICE" : return BACK_OFFICE;
            default:
                return null;
        }
    }

    /**
     * This is not the inverse of getTransactionSource. The source held by BZ_APP is also held by
     * SYSTEM_GENERATED, both SCHEDULED constants and BACK_OFFICE, so SCHEDULED_PAYMENT converts to
     * that source and back to BZ_APP. Any source not listed maps to UNKNOWN, and a null source
     * throws NullPointerException.
     */
    public static DeviceType fromTransactionSource(TransactionSource source){
        switch (source) {
            case BANK_ZERO: return BZ_APP;
            case ATM: return ATM;
            case POS: return POS;
            case ECOMMERCE: return E_COMMERCE;
            case BANKSERV: return BANKSERV;
            case XERO: return XERO;
            case SAMOS: return SAMOS;
            default:
                return UNKNOWN;
        }
    }
}

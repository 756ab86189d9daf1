package za.co.torbeto.phoenix.common.global.fee.dto;

import za.co.torbeto.phoenix.common.global.fee.enums.FeeApplicableType;
import za.co.torbeto.phoenix.common.global.transaction.enums.TransactionProductType;

/**
 * Pairs a transaction product type and a fee applicable type with a fee string and its
 * FeeInformation. No field is checked for null, and all of them can be replaced later through
 * setters.
 */
public class FeeStringDetails {


    private TransactionProductType transactionProductType;
    private FeeApplicableType     feeApplicableType;
    private String                feeString;
    private FeeInformation        feeInformation;

    /**
     * Instantiates a new Fee string details.
     *
     * @param transactionProductType the transaction product type
     * @param feeApplicableType      the fee applicable type
     * @param feeString              the fee string
     * @param feeInformation         the fee information
     */
    public FeeStringDetails(TransactionProductType transactionProductType, FeeApplicableType feeApplicableType, String feeString, FeeInformation feeInformation) {
        // The references are stored as given. FeeInformation is mutable, so later changes made
        // through its setters also show through getFeeInformation here.
        this.transactionProductType = transactionProductType;
        this.feeApplicableType = feeApplicableType;
        this.feeString = feeString;
        this.feeInformation = feeInformation;
    }

    /**
     * Gets transaction product type.
     *
     * @return the transaction product type
     */
    public TransactionProductType getTransactionProductType() {
        return transactionProductType;
    }

    /**
     * Sets transaction product type.
     *
     * @param transactionProductType the transaction product type
     */
    public void setTransactionProductType(TransactionProductType transactionProductType) {
        this.transactionProductType = transactionProductType;
    }

    /**
     * Gets fee applicable type.
     *
     * @return the fee applicable type
     */
    public FeeApplicableType getFeeApplicableType() {
        return feeApplicableType;
    }

    /**
     * Sets fee applicable type.
     *
     * @param feeApplicableType the fee applicable type
     */
    public void setFeeApplicableType(FeeApplicableType feeApplicableType) {
        this.feeApplicableType = feeApplicableType;
    }

    /**
     * Gets fee string.
     *
     * @return the fee string
     */
    public String getFeeString() {
        return feeString;
    }

    /**
     * Sets fee string.
     *
     * @param feeString the fee string
     */
    public void setFeeString(String feeString) {
        this.feeString = feeString;
    }

    /**
     * Gets fee information.
     *
     * @return the fee information
     */
    public FeeInformation getFeeInformation() {
        return feeInformation;
    }

    /**
     * Sets fee information.
     *
     * @param feeInformation the fee information
     */
    public void setFeeInformation(FeeInformation feeInformation) {
        // Replacing the FeeInformation does not touch the fee string. Keeping the two consistent
        // is up to the caller.
        this.feeInformation = feeInformation;
    }
}

package za.co.torbeto.phoenix.common.global.fee.dto;

import za.co.torbeto.phoenix.common.global.fee.enums.FeeApplicableType;
import za.co.torbeto.phoenix.common.global.transaction.enums.PostingTransactionType;
import za.co.torbeto.phoenix.common.global.transaction.enums.TransactionProductType;

/**
 * Combines a transaction product type, a posting transaction type and a fee applicable type. There
 * is no equals or hashCode override, so two instances with the same values still count as
 * different keys in sets and maps.
 */
public class FeeTranApplicableDetails {

    /**
     * Unlike the other two fields, this one has package access. Classes in the same package can
     * change it without going through the setter.
     */
    TransactionProductType    transactionProductType;
    private PostingTransactionType postingTransactionType;
    private FeeApplicableType feeApplicableType;

    public FeeTranApplicableDetails(TransactionProductType transactionProductType, PostingTransactionType postingTransactionType,
                                    FeeApplicableType feeApplicableType) {

        // Any of the three may be null, since nothing here checks them.
        this.transactionProductType = transactionProductType;
        this.postingTransactionType = postingTransactionType;
        this.feeApplicableType = feeApplicableType;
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
     * Gets transaction product type.
     *
     * @return the transaction product type
     */
    public TransactionProductType getTransactionProductType() {
        return transactionProductType;
    }

    /**
     * Sets posting transaction type.
     *
     * @param postingTransactionType the posting transaction type
     */
    public void setPostingTransactionType(PostingTransactionType postingTransactionType) {
        this.postingTransactionType = postingTransactionType;
    }

    /**
     * Gets posting transaction type.
     *
     * @return the posting transaction type
     */
    public PostingTransactionType getPostingTransactionType() {
        return postingTransactionType;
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
     * Gets fee applicable type.
     *
     * @return the fee applicable type
     */
    public FeeApplicableType getFeeApplicableType() {
        return feeApplicableType;
    }

}

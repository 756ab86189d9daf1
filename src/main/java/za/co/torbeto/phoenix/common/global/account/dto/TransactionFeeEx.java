/*
 * Adds to a TransactionFee the number of the account the fee is posted to.
 */
package za.co.torbeto.phoenix.common.global.account.dto;

import java.math.BigDecimal;

import za.co.torbeto.phoenix.common.global.account.enums.FeeType;

public class TransactionFeeEx extends TransactionFee {

    private static final long serialVersionUID = 1L;
    /**
     * Primitive, so it stays 0 when the no-argument constructor is used.
     */
    private long feeAccount;

    /**
     * Fills the inherited fields through their setters and then sets the account this class adds.
     */
    public TransactionFeeEx(FeeType feeType, String description, BigDecimal amount, long feeAccount) {
        super();
        this.setFeeType(feeType);
        this.setDescription(description);
        this.setAmount(amount);
        this.feeAccount = feeAccount;
    }

    public TransactionFeeEx() {
    }

    public long getFeeAccount() {
        return feeAccount;
    }

    public void setFeeAccount(long feeAccount) {
        this.feeAccount = feeAccount;
    }

    /**
     * Prints this class's field first and then adds the parent's text. For feeAccount 42 the
     * output starts with TransactionFeeEx{feeAccount=42} followed by super.toString().
     */
    @Override
    public String toString() {
        return "TransactionFeeEx{" +
                "feeAccount=" + feeAccount +
                '}' + super.toString();
    }
}

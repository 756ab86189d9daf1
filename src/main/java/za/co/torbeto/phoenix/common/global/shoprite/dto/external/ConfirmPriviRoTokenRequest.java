/*
 * Declared-Serializable request holder for one TransactionDetails value, paired with
 * ConfirmPriviRoTokenResponse. It is the only request wrapper here that overrides toString.
 */
package za.co.torbeto.phoenix.common.global.shoprite.dto.external;

import java.io.Serializable;

import za.co.torbeto.phoenix.common.global.shoprite.dto.general.TransactionDetails;

public class ConfirmPriviRoTokenRequest implements Serializable {

    private TransactionDetails transactionDetails;

    public ConfirmPriviRoTokenRequest(final TransactionDetails transactionDetails) {
        this.transactionDetails = transactionDetails;
    }

    /**
     * Leaves transactionDetails null until setTransactionDetails is called.
     */
    public ConfirmPriviRoTokenRequest() {
    }

    /**
     * Delegates to the held TransactionDetails' own toString, printing "null" inside the
     * parentheses when none is set.
     */
    @Override
    public String toString() {
        return "ConfirmPriviRoTokenRequest" +
                        "(transactionDetails=" + this.getTransactionDetails() + ")";
    }

    public TransactionDetails getTransactionDetails() {
        return transactionDetails;
    }

    public void setTransactionDetails(final TransactionDetails transactionDetails) {
        this.transactionDetails = transactionDetails;
    }
}

/*
 * Declared-Serializable request holder for one TransactionDetails value, the same shape as
 * ConfirmPriviRoTokenRequest but paired with CancelPriviRoTokenResponse.
 */
package za.co.torbeto.phoenix.common.global.shoprite.dto.external;

import java.io.Serializable;

import za.co.torbeto.phoenix.common.global.shoprite.dto.general.TransactionDetails;

public class CancelPriviRoTokenRequest implements Serializable {

    private TransactionDetails transactionDetails;

    public CancelPriviRoTokenRequest(final TransactionDetails transactionDetails) {
        this.transactionDetails = transactionDetails;
    }

    /**
     * Leaves transactionDetails null until setTransactionDetails is called.
     */
    public CancelPriviRoTokenRequest() {
    }

    public TransactionDetails getTransactionDetails() {
        return transactionDetails;
    }

    public void setTransactionDetails(final TransactionDetails transactionDetails) {
        this.transactionDetails = transactionDetails;
    }
}

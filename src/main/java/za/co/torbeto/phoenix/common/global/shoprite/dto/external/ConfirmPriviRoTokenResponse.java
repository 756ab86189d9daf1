/*
 * Declared-Serializable response holder for one TransactionDetailsResponse value, the counterpart
 * of ConfirmPriviRoTokenRequest. It only stores and returns that value.
 */
package za.co.torbeto.phoenix.common.global.shoprite.dto.external;

import java.io.Serializable;

import za.co.torbeto.phoenix.common.global.shoprite.dto.general.TransactionDetailsResponse;

public class ConfirmPriviRoTokenResponse implements Serializable {

    private TransactionDetailsResponse transactionDetailsResponse;

    public ConfirmPriviRoTokenResponse(final TransactionDetailsResponse transactionDetailsResponse) {
        this.transactionDetailsResponse = transactionDetailsResponse;
    }

    /**
     * Leaves transactionDetailsResponse null until the setter is called.
     */
    public ConfirmPriviRoTokenResponse() {
    }

    public TransactionDetailsResponse getTransactionDetailsResponse() {
        return transactionDetailsResponse;
    }

    public void setTransactionDetailsResponse(final TransactionDetailsResponse transactionDetailsResponse) {
        this.transactionDetailsResponse = transactionDetailsResponse;
    }
}

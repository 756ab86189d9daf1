/*
 * Carries the inputs of a limits request (customer, account and card identifiers plus a
 * transaction product type) on top of the shared StandardRequest fields. The four argument-taking
 * constructors set the same four fields. They differ only in which StandardRequest constructor
 * they reach, so a caller picks one by how much request context it already holds. Setters allow
 * fields to be filled or changed after construction.
 */
package za.co.torbeto.phoenix.common.global.limits.dto.external;

import lombok.ToString;
import za.co.torbeto.phoenix.common.global.device.dto.DeviceInfo;
import za.co.torbeto.phoenix.common.global.general.dto.StandardRequest;
import za.co.torbeto.phoenix.common.global.transaction.enums.TransactionProductType;

/**
 * callSuper makes the generated toString include StandardRequest's own toString output ahead of
 * these four fields.
 */
@ToString(callSuper = true)
public class GeneralLimitsRequest extends StandardRequest {
    private Long customerId;
    private Long accountNumber;
    private Long cardId;
    private TransactionProductType transactionProductType;

    /**
     * Leaves all four fields null and runs the implicit no-argument StandardRequest constructor,
     * so values must come through the setters.
     */
    public GeneralLimitsRequest() {
    }

    /**
     * Sets only the limit fields; the parent part comes from the implicit no-argument super
     * constructor.
     */
    public GeneralLimitsRequest(Long customerId, Long accountNumber, Long cardId, TransactionProductType transactionProductType) {
        this.customerId = customerId;
        this.accountNumber = accountNumber;
        this.cardId = cardId;
        this.transactionProductType = transactionProductType;
    }

    /**
     * Full form: device info, request id and auth token go to the parent before the limit fields
     * are assigned.
     */
    public GeneralLimitsRequest(DeviceInfo deviceInfo, String requestId, String authToken, Long customerId, Long accountNumber, Long cardId, TransactionProductType transactionProductType) {
        super(deviceInfo, requestId, authToken);
        this.customerId = customerId;
        this.accountNumber = accountNumber;
        this.cardId = cardId;
        this.transactionProductType = transactionProductType;
    }

    public GeneralLimitsRequest(DeviceInfo deviceInfo, Long customerId, Long accountNumber, Long cardId, TransactionProductType transactionProductType) {
        super(deviceInfo);
        this.customerId = customerId;
        this.accountNumber = accountNumber;
        this.cardId = cardId;
        this.transactionProductType = transactionProductType;
    }

    public GeneralLimitsRequest(String authToken, Long customerId, Long accountNumber, Long cardId, TransactionProductType transactionProductType) {
        super(authToken);
        this.customerId = customerId;
        this.accountNumber = accountNumber;
        this.cardId = cardId;
        this.transactionProductType = transactionProductType;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public Long getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(Long accountNumber) {
        this.accountNumber = accountNumber;
    }

    public Long getCardId() {
        return cardId;
    }

    public void setCardId(Long cardId) {
        this.cardId = cardId;
    }

    public TransactionProductType getTransactionProductType() {
        return transactionProductType;
    }

    public void setTransactionProductType(TransactionProductType transactionProductType) {
        this.transactionProductType = transactionProductType;
    }
}

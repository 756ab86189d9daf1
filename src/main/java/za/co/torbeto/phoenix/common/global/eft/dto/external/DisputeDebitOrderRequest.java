/*
 * Request body for disputing a debit order. It adds an account, a user, a transaction trace id, a
 * reason and a stop flag to the StandardRequest base. Lombok supplies the accessors, a no-argument
 * constructor and a constructor over just these five fields. The three hand-written constructors
 * differ only in which StandardRequest constructor receives the request context.
 */
package za.co.torbeto.phoenix.common.global.eft.dto.external;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import za.co.torbeto.phoenix.common.global.device.dto.DeviceInfo;
import za.co.torbeto.phoenix.common.global.general.dto.StandardRequest;

/**
 * callSuper makes toString include the StandardRequest output as well as this class's own fields.
 */
@ToString(callSuper = true)
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class DisputeDebitOrderRequest extends StandardRequest {
    private Long accountNumber;
    private Long userId;
    private String transactionTraceId;
    private String disputeReason;
    /**
     * For this is-prefixed boolean, Lombok names the accessors isDOStop() and setDOStop(), so
     * setIsDOStop below is a second setter with the same effect.
     */
    private boolean isDOStop;

    public DisputeDebitOrderRequest(DeviceInfo info, String referenceId, String channelCode, Long accountNumber, Long userId, String transactionTraceId, String disputeReason, boolean isDOStop) {
        super(info, referenceId, channelCode);
        this.accountNumber = accountNumber;
        this.userId = userId;
        this.transactionTraceId = transactionTraceId;
        this.disputeReason = disputeReason;
        this.isDOStop = isDOStop;
    }

    public DisputeDebitOrderRequest(DeviceInfo info, Long accountNumber, Long userId, String transactionTraceId, String disputeReason, boolean isDOStop) {
        super(info);
        this.accountNumber = accountNumber;
        this.userId = userId;
        this.transactionTraceId = transactionTraceId;
        this.disputeReason = disputeReason;
        this.isDOStop = isDOStop;
    }

    public DisputeDebitOrderRequest(String referenceId, Long accountNumber, Long userId, String transactionTraceId, String disputeReason, boolean isDOStop) {
        super(referenceId);
        this.accountNumber = accountNumber;
        this.userId = userId;
        this.transactionTraceId = transactionTraceId;
        this.disputeReason = disputeReason;
        this.isDOStop = isDOStop;
    }

    public void setIsDOStop(boolean isDOStop) {
        this.isDOStop = isDOStop;
    }
}

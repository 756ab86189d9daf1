/*
 * Request body for stopping a debit order. It adds an account number, a user id and a transaction
 * trace id to the StandardRequest base. The three hand-written constructors differ only in which
 * StandardRequest constructor gets the request context: device info plus reference and channel,
 * device info alone, or a reference id alone.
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
 * callSuper makes toString include the StandardRequest output as well as the three fields declared
 * here.
 */
@ToString(callSuper = true)
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class StopDebitOrderRequest extends StandardRequest {
    private Long accountNumber;
    private Long userId;
    private String transactionTraceId;

    public StopDebitOrderRequest(DeviceInfo info, String referenceId, String channelCode, Long accountNumber, Long userId, String transactionTraceId) {
        super(info, referenceId, channelCode);
        this.accountNumber = accountNumber;
        this.userId = userId;
        this.transactionTraceId = transactionTraceId;
    }

    public StopDebitOrderRequest(DeviceInfo info, Long accountNumber, Long userId, String transactionTraceId) {
        super(info);
        this.accountNumber = accountNumber;
        this.userId = userId;
        this.transactionTraceId = transactionTraceId;
    }

    public StopDebitOrderRequest(String referenceId, Long accountNumber, Long userId, String transactionTraceId) {
        super(referenceId);
        this.accountNumber = accountNumber;
        this.userId = userId;
        this.transactionTraceId = transactionTraceId;
    }
}

/*
 * Fee lookup request that names a customer, an account and a transaction product type. It is
 * layered on StandardRequest, whose device, session and reference fields are set through whichever
 * parent constructor is chosen. Lombok generates the getters, setters, a no-argument constructor,
 * and a toString that includes the parent's fields.
 */
package za.co.torbeto.phoenix.common.global.fee.dto.external;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import za.co.torbeto.phoenix.common.global.device.dto.DeviceInfo;
import za.co.torbeto.phoenix.common.global.general.dto.StandardRequest;
import za.co.torbeto.phoenix.common.global.transaction.enums.TransactionProductType;

@Getter
@Setter
@NoArgsConstructor
@ToString(callSuper = true)
public class GeneralFeeRequest extends StandardRequest {

    /**
     * The ids are boxed Longs, so an unset identifier stays null rather than 0.
     */
    private Long customerId;
    private Long accountNumber;
    private TransactionProductType transactionProductType;

    /**
     * There is no explicit super call, so the parent's no-argument constructor runs and its fields
     * keep whatever that constructor gives them.
     */
    public GeneralFeeRequest(Long customerId, Long accountNumber, TransactionProductType transactionProductType) {
        this.customerId              = customerId;
        this.accountNumber           = accountNumber;
        this.transactionProductType  = transactionProductType;
    }

    /**
     * Full form: device, session and request reference go to the parent before the fee fields are
     * set.
     */
    public GeneralFeeRequest(DeviceInfo deviceInfo, String sessionId, String requestRef, Long customerId, Long accountNumber, TransactionProductType transactionProductType) {
        super(deviceInfo, sessionId, requestRef);
        this.customerId              = customerId;
        this.accountNumber           = accountNumber;
        this.transactionProductType  = transactionProductType;
    }

    /**
     * This constructor and the session-only one below each pass a single value to the parent. The
     * other parent fields are left as the matching StandardRequest constructor sets them.
     */
    public GeneralFeeRequest(DeviceInfo deviceInfo, Long customerId, Long accountNumber, TransactionProductType transactionProductType) {
        super(deviceInfo);
        this.customerId              = customerId;
        this.accountNumber           = accountNumber;
        this.transactionProductType  = transactionProductType;
    }

    public GeneralFeeRequest(String sessionId, Long customerId, Long accountNumber, TransactionProductType transactionProductType) {
        super(sessionId);
        this.customerId              = customerId;
        this.accountNumber           = accountNumber;
        this.transactionProductType  = transactionProductType;
    }
}

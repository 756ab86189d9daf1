/*
 * Request that adds a PayRecipient to the device info, user id and account id held by
 * GenericAccountRequest. Lombok's @AllArgsConstructor takes only payRecipient and calls the
 * superclass no-arg constructor.
 */
package za.co.torbeto.phoenix.common.global.pay.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import za.co.torbeto.phoenix.common.global.account.dto.GenericAccountRequest;
import za.co.torbeto.phoenix.common.global.device.dto.DeviceInfo;
import za.co.torbeto.phoenix.common.global.util.BigDecimalUtil;

@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class PayRecipientRequest extends GenericAccountRequest {

    private PayRecipient payRecipient;

    public PayRecipientRequest(DeviceInfo deviceInfo, Long userId, Long accountId, PayRecipient payRecipient) {
        super(deviceInfo, userId, accountId);
        this.payRecipient = payRecipient;
    }

    /**
     * payRecipient must be non-null, or getRecipientId throws NullPointerException. The check
     * passes only for a non-zero id and an amount that BigDecimalUtil.isGreaterThanZero accepts;
     * the reference is not checked here.
     */
    public boolean minimumPopulated(){

        //validate recipientId not initialised
        if (payRecipient.getRecipientId() == 0)
            return false;

        //validate amount
        if (!BigDecimalUtil.isGreaterThanZero(payRecipient.getAmount()))
            return false;

        return true;
    }
}

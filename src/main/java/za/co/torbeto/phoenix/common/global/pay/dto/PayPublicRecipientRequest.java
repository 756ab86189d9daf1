/*
 * Request that adds a PayRecipient to the device info and user id held by GenericUserRequest, with
 * a quick check that the recipient has a set id and a positive amount. Lombok's
 * @AllArgsConstructor covers only payRecipient and calls the superclass no-arg constructor.
 */
package za.co.torbeto.phoenix.common.global.pay.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import za.co.torbeto.phoenix.common.global.device.dto.DeviceInfo;
import za.co.torbeto.phoenix.common.global.user.dto.GenericUserRequest;
import za.co.torbeto.phoenix.common.global.util.BigDecimalUtil;

@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class PayPublicRecipientRequest extends GenericUserRequest {

    private PayRecipient payRecipient;

    public PayPublicRecipientRequest(DeviceInfo deviceInfo, Long userId, PayRecipient payRecipient) {
        super(deviceInfo, userId);
        this.payRecipient = payRecipient;
    }

    /**
     * payRecipient must be non-null, or getRecipientId throws NullPointerException. The check
     * passes only when the id is non-zero and BigDecimalUtil.isGreaterThanZero accepts the amount.
     * Unlike PayRecipient.minimumPopulated, it ignores the reference and logs nothing.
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

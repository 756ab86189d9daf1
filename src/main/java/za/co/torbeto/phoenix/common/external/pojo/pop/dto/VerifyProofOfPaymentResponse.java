/*
 * The result of verifying a proof of payment: the standard code and trace id, plus a stamp
 * rotation and the payment details. The four-argument constructor delegates to the two-argument
 * one, so the base response is set up before the extra fields are assigned.
 */
package za.co.torbeto.phoenix.common.external.pojo.pop.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

@EqualsAndHashCode(callSuper = true)
@Data
@NoArgsConstructor
public class VerifyProofOfPaymentResponse extends StandardResponse {
    /**
     * Stays 0 when the no-arg or two-argument constructor is used.
     */
    private int stampRotation;
    private PaymentInfo paymentInfo;


    public VerifyProofOfPaymentResponse(final ErrorCode code,
                                        final String traceId) {
        super(code, traceId);
    }

    public VerifyProofOfPaymentResponse(final ErrorCode code,
                                        final String traceId,
                                        final int stampRotation,
                                        final PaymentInfo paymentInfo) {
        this(code, traceId);
        this.stampRotation = stampRotation;
        this.paymentInfo = paymentInfo;
    }

    @Override
    public String toString() {
        // paymentInfo prints through its own toString, or as null when absent.
        return "VerifyProofOfPaymentResponse{" +
               "stampRotation=" + stampRotation +
               ", paymentInfo=" + paymentInfo +
               "} " + super.toString();
    }
}

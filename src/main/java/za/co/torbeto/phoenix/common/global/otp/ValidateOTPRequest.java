/*
 * A plain OTP validation request whose valid() accepts it only when the code is in range and a
 * trace id is present.
 */
package za.co.torbeto.phoenix.common.global.otp;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import za.co.torbeto.phoenix.common.global.general.dto.StandardRequest;

@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@Data
public class ValidateOTPRequest extends StandardRequest {
    private int otp;

    public ValidateOTPRequest(int otp) {
        this.otp = otp;
    }

    public int getOtp() {
        return otp;
    }

    @Override
    public boolean valid() {
        // Only codes from 1 to 99999 pass. For example, 0 and 123456 are both rejected here.
        if(otp <= 0 || otp > 99999){
            return false;
        }

        // A missing trace id fails the check before the inherited rules in super.valid() run.
        if (getTraceId() == null) {
            return false;
        }

        return super.valid();
    }
}

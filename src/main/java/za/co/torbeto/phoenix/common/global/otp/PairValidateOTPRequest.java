/*
 * A pairing OTP request that adds a single numeric code to the StandardRequest fields, with or
 * without device info.
 */
package za.co.torbeto.phoenix.common.global.otp;

import za.co.torbeto.phoenix.common.global.device.dto.DeviceInfo;
import za.co.torbeto.phoenix.common.global.general.dto.StandardRequest;

public class PairValidateOTPRequest extends StandardRequest {

    /**
     * An int, so leading zeros of an entered code are not kept, and constructors without it leave
     * it at 0.
     */
    private int otp;

    public PairValidateOTPRequest(DeviceInfo deviceInfo, int otp) {
        super(deviceInfo);
        this.otp = otp;
    }

    public PairValidateOTPRequest(int otp) {
        this.otp = otp;
    }

    public PairValidateOTPRequest(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    public PairValidateOTPRequest() {
    }


    public int getOtp() {
        return otp;
    }

    public void setOtp(int otp) {
        this.otp = otp;
    }

}

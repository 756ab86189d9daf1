/*
 * A request for a recovery OTP, carrying where to send it, an app id, an ID number and a preferred
 * name on top of StandardRequest. The six constructors cover different subsets of these fields.
 * The ones without DeviceInfo use StandardRequest's no-argument constructor. Fields a constructor
 * skips stay null until a setter fills them.
 */
package za.co.torbeto.phoenix.common.global.otp;

import za.co.torbeto.phoenix.common.global.device.dto.DeviceInfo;
import za.co.torbeto.phoenix.common.global.general.dto.StandardRequest;

public class RecoveryOTPRequest extends StandardRequest {
    /**
     * No constructor takes appKey, so it can only be filled through setAppKey.
     */
    private String appKey;
    private String recoveryDestination;
    private String appId;
    private String idNumber;
    private String preferredName;


    public RecoveryOTPRequest(DeviceInfo deviceInfo, String recoveryDestination, String idNumber, String preferredName, String appId) {
        super(deviceInfo);
        this.recoveryDestination = recoveryDestination;
        this.idNumber = idNumber;
        this.preferredName = preferredName;
        this.appId = appId;
    }
    public RecoveryOTPRequest(DeviceInfo deviceInfo, String recoveryDestination) {
        super(deviceInfo);
        this.recoveryDestination = recoveryDestination;
    }

    /**
     * Leaves device info, ID number and preferred name unset.
     */
    public RecoveryOTPRequest(String recoveryDestination, String appId) {
        this.recoveryDestination = recoveryDestination;
        this.appId = appId;
    }
    public RecoveryOTPRequest(String recoveryDestination) {
        this.recoveryDestination = recoveryDestination;
    }

    public RecoveryOTPRequest(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    public RecoveryOTPRequest() {
    }

    public String getRecoveryDestination() {
        return recoveryDestination;
    }

    public void setRecoveryDestination(String recoveryDestination) {
        this.recoveryDestination = recoveryDestination;
    }

    /**
     * Only recoveryDestination is printed. The app id, app key, ID number and preferred name never
     * appear in this string.
     */
    @Override
    public String toString() {
        return "RecoveryOTPRequest{" +
                "recoveryDestination='" + recoveryDestination + '\'' +
                '}';
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getPreferredName() {
        return preferredName;
    }

    public void setPreferredName(String preferredName) {
        this.preferredName = preferredName;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }
}

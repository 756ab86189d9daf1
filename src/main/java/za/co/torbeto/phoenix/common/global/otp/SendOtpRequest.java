package za.co.torbeto.phoenix.common.global.otp;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import org.apache.commons.lang3.StringUtils;

import za.co.torbeto.phoenix.common.global.general.dto.StandardRequest;

@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@Data
public class SendOtpRequest extends StandardRequest {
    private String preferredName;
    private String idNumber;
    private String appId;
    private String appKey;

    public SendOtpRequest() {
    }

    public SendOtpRequest(String preferredName, String idNumber, String appId, String appKey) {
        this.preferredName = preferredName;
        this.idNumber = idNumber;
        this.appId = appId;
        this.appKey = appKey;
    }

    public String getPreferredName() {
        return preferredName;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * The blank checks run before the device check. The device check reads
     * getDeviceInfo().getDeviceModel() and returns false if either is null. It is a case-sensitive
     * substring test, so "iphone" still needs an appId.
     */
    @Override
    public boolean valid() {
        if (StringUtils.isBlank(preferredName)) {
            return false;
        }
        if (StringUtils.isBlank(idNumber)) {
            return false;
        }
        if (getDeviceInfo() == null || getDeviceInfo().getDeviceModel() == null) {
            return false;
        }
        // iPhone devices are not required to send an app id
        if (!getDeviceInfo().getDeviceModel().contains("iPhone") && StringUtils.isBlank(appId)) {
            return false;
        }
        // Reached only after the local checks pass; the remaining rules come from StandardRequest.
        return super.valid();
    }
}

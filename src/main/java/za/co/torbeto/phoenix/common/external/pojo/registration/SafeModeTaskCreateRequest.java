/*
 * Request to create a safe-mode task for a pair of user id and customer id. The three-argument
 * constructor passes device info to StandardRequest and stores both ids on this object. isValid
 * checks only the two ids; device info and other inherited state are not considered.
 */
package za.co.torbeto.phoenix.common.external.pojo.registration;

import za.co.torbeto.phoenix.common.global.device.dto.DeviceInfo;
import za.co.torbeto.phoenix.common.global.general.dto.StandardRequest;

public class SafeModeTaskCreateRequest extends StandardRequest {

    private Long userId;
    private Long customerId;

    public SafeModeTaskCreateRequest() { }

    /**
     * deviceInfo goes to the parent constructor. The ids are stored without any check, so validity
     * has to be tested with isValid afterwards.
     */
    public SafeModeTaskCreateRequest(DeviceInfo deviceInfo, Long userId, Long customerId) {
        super(deviceInfo);
        this.userId = userId;
        this.customerId = customerId;
    }

    public Long getCustomerId() { return customerId; }

    public Long getUserId() { return userId; }

    public void setUserId(Long userId) { this.userId = userId; }

    public void setCustomerId(Long customerId) { this.customerId = customerId; }

    /**
     * Returns false when either id is null or 0. No inherited checks are run here.
     */
    public boolean isValid() {

        // userId is tested first, so a null userId returns false before customerId is looked at.
        if (userId == null || userId == 0) return false;
        if (customerId == null || customerId == 0) return false;

        // For example, userId 5 with customerId 7 reaches here and returns true, while 5 with 0
        // stops at the check above.
        return true;

    }

    @Override
    public String toString() {
        return "SafeModeTaskCreateRequest{" +
                "userId=" + userId +
                ", customerId=" + customerId +
                '}';
    }
}

/*
 * User request that may point at one account by id, on top of GenericUserRequest. Its constructors
 * set the user, device and account parts in different mixes.
 */
package za.co.torbeto.phoenix.common.global.account.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import za.co.torbeto.phoenix.common.global.device.dto.DeviceInfo;
import za.co.torbeto.phoenix.common.global.user.dto.GenericUserRequest;

@Data
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = true)
public class GenericAccountRequest extends GenericUserRequest {
    private Long accountId;

    public GenericAccountRequest() {
    }

    /**
     * Sets only the account and leaves every user field at the parent's defaults.
     */
    public GenericAccountRequest(Long accountId) {
        this.accountId = accountId;
    }

    public GenericAccountRequest(Long userId, Long accountId) {
        super(userId);
        this.accountId = accountId;
    }

    /**
     * Leaves accountId null and is for requests that need only the device and user.
     */
    public GenericAccountRequest(DeviceInfo deviceInfo, Long userId) {
        super(deviceInfo, userId);
    }

    public GenericAccountRequest(DeviceInfo deviceInfo, Long userId, Long accountId) {
        super(deviceInfo, userId);
        this.accountId = accountId;
    }

    /**
     * Calls only the parent's check, so a null accountId still passes if the user fields pass.
     */
    @Override
    public boolean valid() {
        return super.valid();
    }
}

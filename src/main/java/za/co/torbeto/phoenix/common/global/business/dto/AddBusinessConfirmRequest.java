/*
 * Request that confirms a business for a customer against a terms statement, built on
 * GenericUserRequest's user and device data. Lombok generates the accessors, and generates equals
 * and hashCode that include the superclass state.
 */
package za.co.torbeto.phoenix.common.global.business.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;

import za.co.torbeto.phoenix.common.global.device.dto.DeviceInfo;
import za.co.torbeto.phoenix.common.global.user.dto.GenericUserRequest;

@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class AddBusinessConfirmRequest extends GenericUserRequest {

    private static final long serialVersionUID = -1343428627334081169L;

    private Long customerId;
    private String termStatement;

    /**
     * No superclass constructor is named, so the implicit no-arg one runs and no user id or device
     * is set.
     */
    public AddBusinessConfirmRequest(Long customerId, String termStatement) {
        this.customerId = customerId;
        this.termStatement = termStatement;
    }

    public AddBusinessConfirmRequest(Long userId, Long customerId, String termStatement) {
        super(userId);
        this.customerId = customerId;
        this.termStatement = termStatement;
    }

    public AddBusinessConfirmRequest(Long userId) {
        super(userId);
    }

    public AddBusinessConfirmRequest(DeviceInfo deviceInfo, Long userId) {
        super(deviceInfo, userId);
    }

    public AddBusinessConfirmRequest(DeviceInfo deviceInfo, Long userId, Long customerId, String termStatement) {
        super(deviceInfo, userId);
        this.customerId = customerId;
        this.termStatement = termStatement;
    }

    @Override
    public boolean valid() {
        return customerId != null
                && customerId > 0
                && (StringUtils.isNotBlank(termStatement))
                && super.valid();
    }

    @Override
    public String toString() {
        return "AddBusinessConfirmRequest{" +
                "customerId=" + customerId +
                ", termStatement='" + termStatement + '\'' +
                "} " + super.toString();
    }
}

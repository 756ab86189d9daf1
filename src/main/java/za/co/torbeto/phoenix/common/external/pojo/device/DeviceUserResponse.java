/*
 * Returns the users of a device as a list, or an error code and message passed through the
 * StandardResponse constructor.
 */
package za.co.torbeto.phoenix.common.external.pojo.device;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

/**
 * Model to house a response for a devices users
 */
@Data
@ToString
@EqualsAndHashCode(callSuper = true)
@AllArgsConstructor
@NoArgsConstructor
public class DeviceUserResponse extends StandardResponse {

    private List<DeviceUser> deviceUsers;

    /**
     * Error constructor: deviceUsers stays null on this path, so reading the list needs a null
     * check.
     */
    public DeviceUserResponse(ErrorCode code, String message) {
        super(code, message);
    }
}

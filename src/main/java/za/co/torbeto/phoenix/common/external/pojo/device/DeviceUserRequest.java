/*
 * Asks for the users of one device by serial number, with a flag for including image bytes; the
 * generated toString leaves out the inherited user fields.
 */
package za.co.torbeto.phoenix.common.external.pojo.device;

import org.apache.commons.lang3.StringUtils;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import za.co.torbeto.phoenix.common.global.user.dto.GenericUserRequest;

/**
 * Model to query device users
 */
@Data
@ToString
@EqualsAndHashCode(callSuper = true)
@AllArgsConstructor
@NoArgsConstructor
public class DeviceUserRequest extends GenericUserRequest {

    private String deviceSerialNumber;
    private boolean includeImageBytes;


    @Override
    public boolean valid() {
        // A null, empty or whitespace-only serial number fails at once, before the inherited
        // checks run.
        if ( StringUtils.isBlank( deviceSerialNumber) ) {
            return false;
        }
        return super.valid();
    }
}

package za.co.torbeto.phoenix.common.external.pojo.invite;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.apache.commons.lang3.StringUtils;

import za.co.torbeto.phoenix.common.global.user.dto.GenericUserRequest;

/**
 * <p>Send an invite to a user's phone number
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class SendInviteRequest extends GenericUserRequest {

    /** Phone country code */
    private String phoneCountryCode;
    /** Phone number without the country code. */
    private String phoneNumber;
    /** Name of user to send the invite to. */
    private String name;

    /**
     * A request is valid only when the country code, number and name are all non-blank (not null,
     * empty or whitespace) and the parent checks also pass.
     */
    @Override
    public boolean valid() {

        if (StringUtils.isBlank(phoneCountryCode)) {

            return false;
        }

        if (StringUtils.isBlank(phoneNumber)) {

            return false;
        }

        if (StringUtils.isBlank(name)) {

            return false;
        }

        return super.valid();
    }
}

/*
 * A reply that holds one AccountSettings value and the available staff role types, along with the
 * status code and message from StandardResponse.
 */
package za.co.torbeto.phoenix.common.global.account.dto;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = true)
@Getter
@Setter
public class AccountSettingsQueryResponse extends StandardResponse {

    private AccountSettings accountSettings;

    private List<String> availableStaffRoleTypes;

    public AccountSettingsQueryResponse() {
    }

    /**
     * Leaves the status to the superclass default.
     */
    public AccountSettingsQueryResponse(AccountSettings accountSettings, List<String> availableStaffRoleTypes) {
        this.accountSettings = accountSettings;
        this.availableStaffRoleTypes = availableStaffRoleTypes;
    }

    /**
     * Takes the message before the code and passes them to the superclass in the reverse order.
     * The settings and role list stay null.
     */
    public AccountSettingsQueryResponse(String responseMessage, ErrorCode responseCode) {
        super(responseCode, responseMessage);
    }
}

/*
 * A reply that carries the account settings after an update, or an error status and message
 * through the StandardResponse superclass.
 */
package za.co.torbeto.phoenix.common.global.account.dto;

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
public class AccountSettingsUpdateSettingsResponse extends StandardResponse {

    private AccountSettings updatedSettings;

    public AccountSettingsUpdateSettingsResponse() {
    }

    /**
     * Used for a successful update. The status is left to the superclass default.
     */
    public AccountSettingsUpdateSettingsResponse(AccountSettings updatedSettings) {
        this.updatedSettings = updatedSettings;
    }

    /**
     * Passes the code and message to the superclass in the reverse order of the parameters;
     * updatedSettings stays null.
     */
    public AccountSettingsUpdateSettingsResponse(String responseMessage, ErrorCode responseCode) {
        super(responseCode, responseMessage);
    }
}

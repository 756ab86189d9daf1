/*
 * A request that carries new account settings on top of the GenericAccountRequest fields.
 */
package za.co.torbeto.phoenix.common.global.account.dto;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = true)
@Getter
@Setter
public class AccountSettingsUpdateSettingsRequest extends GenericAccountRequest {

    private AccountSettings newSettings;

    public AccountSettingsUpdateSettingsRequest() {
    }

    /**
     * Stores the settings as given; the inherited fields keep their defaults.
     */
    public AccountSettingsUpdateSettingsRequest(AccountSettings newSettings) {
        this.newSettings = newSettings;
    }
}

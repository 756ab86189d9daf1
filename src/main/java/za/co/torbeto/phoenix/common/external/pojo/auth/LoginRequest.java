package za.co.torbeto.phoenix.common.external.pojo.auth;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import za.co.torbeto.phoenix.common.global.device.dto.DeviceInfo;
import za.co.torbeto.phoenix.common.global.general.dto.StandardRequest;

/**
 * Login with a user id and the encrypted PIN. x tells an initial login ("Initial") from a token
 * refresh ("subsequent"); appPublicKey is sent on the initial login.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class LoginRequest extends StandardRequest {

    private String x;
    private String userId;
    private String password;
    private String appPublicKey;

    public LoginRequest(DeviceInfo deviceInfo, String x, String userId, String password) {
        super(deviceInfo);
        this.x = x;
        this.userId = userId;
        this.password = password;
    }
}

package za.co.torbeto.phoenix.common.external.pojo.auth;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;

/**
 * Result of a login: the access token on success.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class LoginResponse extends StandardResponse {

    private Token token;
}

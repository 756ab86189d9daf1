package za.co.torbeto.phoenix.common.external.pojo.user;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import za.co.torbeto.phoenix.common.global.general.dto.StandardRequest;

/**
 * Asks whether an email address is still free to register.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class CheckEmailRequest extends StandardRequest {

    private String email;
}

/*
 * The response to an OTP send request, adding messages, the OTP destination, a child-invite flag,
 * a backend key and a user id to StandardResponse. Lombok generates the getters, setters, equals,
 * hashCode, toString and the no-argument and all-fields constructors.
 */
package za.co.torbeto.phoenix.common.global.otp;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Getter
public class SendOtpResponse extends StandardResponse {
    /**
     * The Lombok all-arguments constructor takes these six fields in declaration order, so
     * reordering them changes its signature.
     */
    private String moneyMessage;
    private String invitationMessage;
    private String otpDestination;
    private boolean childInvite;
    private String backendKey;
    private long userId;

    /**
     * Sets only the inherited error fields. The six fields here keep their defaults: null, false
     * and 0.
     */
    public SendOtpResponse(ErrorCode errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }
}

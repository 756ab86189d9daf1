/*
 * Carries the outcome of an email check: the standard error code and message, plus whether the
 * address is free.
 */
package za.co.torbeto.phoenix.common.external.pojo.user;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

/**
 * unique is true when no other user has the email address.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class CheckEmailResponse extends StandardResponse {

    private boolean unique;

    /**
     * Passes null as the parent's third argument, so StandardResponse gets only the code and
     * message; unique is set afterwards.
     */
    public CheckEmailResponse(ErrorCode errorCode, String errorCodeMessage, boolean unique) {
        super(errorCode, errorCodeMessage, null);
        this.unique = unique;
    }
}

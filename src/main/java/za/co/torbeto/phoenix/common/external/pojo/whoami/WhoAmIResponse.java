/*
 * Carries a whoami payload alongside the error code and message held by StandardResponse. The
 * two-argument constructor delegates with a null payload, so an error response needs no WhoAmI.
 */
package za.co.torbeto.phoenix.common.external.pojo.whoami;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import za.co.torbeto.phoenix.common.external.pojo.whoami.dto.WhoAmI;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class WhoAmIResponse extends StandardResponse {

    private WhoAmI whoAmI;

    public WhoAmIResponse(String errorMessage, ErrorCode errorCode) {
        this(errorMessage, errorCode, null);
    }

    /**
     * Takes the message before the code and swaps them for the superclass call, the reverse of
     * WhoIsThisResponse's constructors.
     */
    public WhoAmIResponse(String errorMessage, ErrorCode errorCode, WhoAmI whoAmI) {
        super(errorCode, errorMessage);
        this.whoAmI = whoAmI;
    }
}

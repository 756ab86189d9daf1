/*
 * Response pairing an optional WhoIsThis payload with the error code and message kept by
 * StandardResponse. The no-argument constructor leaves every field unset.
 */
package za.co.torbeto.phoenix.common.external.pojo.whoisthis;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import za.co.torbeto.phoenix.common.external.pojo.whoisthis.dto.WhoIsThis;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class WhoIsThisResponse extends StandardResponse {

    private WhoIsThis whoIsThis;

    public WhoIsThisResponse(){}

    public WhoIsThisResponse(ErrorCode errorCode, String errorMessage, WhoIsThis whoIsThis) {
        super(errorCode, errorMessage);
        this.whoIsThis = whoIsThis;
    }

    public WhoIsThisResponse(ErrorCode errorCode, String errorMessage) {
        // Error-only form: the payload stays null and the caller reads the outcome from the code
        // and message.
        this(errorCode, errorMessage, null);
    }

}

/*
 * Response reporting whether a Xero bank feed is active; a success builds it from the flag, a
 * failure from an error code and message.
 */
package za.co.torbeto.phoenix.common.global.xerobankfeed.dto;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

@Getter
@Setter
@ToString(callSuper = true)
public class IsXeroBankFeedActiveResponse extends StandardResponse {

    private boolean isActive;

    public IsXeroBankFeedActiveResponse() {
    }

    public IsXeroBankFeedActiveResponse(boolean isActive) {
        this.isActive = isActive;
    }

    /**
     * The error form leaves isActive at its default of false.
     */
    public IsXeroBankFeedActiveResponse(ErrorCode errorCode, String errorMsg) {
        super(errorCode, errorMsg);
    }
}

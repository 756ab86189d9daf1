/*
 * Response to activating a Xero bank feed, carrying a url alongside the base response's error
 * fields.
 */
package za.co.torbeto.phoenix.common.global.xerobankfeed.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class XeroBankFeedActivateResponse extends StandardResponse {

    private String url;

    public XeroBankFeedActivateResponse() {
    }

    public XeroBankFeedActivateResponse(String url) {
        this.url = url;
    }

    /**
     * A failure built this way leaves url null.
     */
    public XeroBankFeedActivateResponse(ErrorCode errorCode, String errorMsg){
        super(errorCode, errorMsg);
    }

    /**
     * An error response can still return a url, so callers cannot take url to be null whenever an
     * error is set.
     */
    public XeroBankFeedActivateResponse(ErrorCode errorCode, String errorMsg, String url){
        super(errorCode, errorMsg);
        this.url = url;
    }
}

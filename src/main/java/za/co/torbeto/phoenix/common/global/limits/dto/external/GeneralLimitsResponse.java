/*
 * Returns the outcome of a limits request: an error code and message inherited from
 * StandardResponse, plus a list of LimitDetails.
 */
package za.co.torbeto.phoenix.common.global.limits.dto.external;

import java.io.Serializable;
import java.util.List;

import lombok.ToString;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.limits.dto.LimitDetails;

@ToString(callSuper = true)
public class GeneralLimitsResponse extends StandardResponse implements Serializable {

    List<LimitDetails> limitDetailsList;

    public GeneralLimitsResponse() {
    }

    /**
     * Leaves limitDetailsList null, so callers reading the list must handle null as well as empty.
     */
    public GeneralLimitsResponse(ErrorCode errorCode, String responseMsg) {
        super(errorCode, responseMsg);
    }

    public GeneralLimitsResponse(ErrorCode errorCode, String responseMsg, List<LimitDetails> limitDetailsList) {
        super(errorCode, responseMsg);
        this.limitDetailsList = limitDetailsList;
    }

    /**
     * Returns the stored list itself rather than a copy, so changes made through it affect this
     * response.
     */
    public List<LimitDetails> getLimitDetailsList() {
        return limitDetailsList;
    }

    public void setLimitDetailsList(List<LimitDetails> limitDetailsList) {
        this.limitDetailsList = limitDetailsList;
    }
}

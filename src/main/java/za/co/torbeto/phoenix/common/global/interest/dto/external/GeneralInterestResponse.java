/*
 * Returns the result of an interest query: the error code and message that StandardResponse
 * handles, plus a list of InterestDetails. The two-argument constructor leaves the list null,
 * which fits replies that carry only an error. The three-argument constructor stores the given
 * list itself without copying it.
 */
package za.co.torbeto.phoenix.common.global.interest.dto.external;

import java.io.Serializable;
import java.util.List;

import lombok.ToString;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.interest.dto.InterestDetails;

/**
 * Because callSuper is set, toString includes the superclass fields before the list.
 */
@ToString(callSuper = true)
public class GeneralInterestResponse extends StandardResponse implements Serializable {
    List<InterestDetails> interestDetailsList;

    public GeneralInterestResponse() {
    }

    public GeneralInterestResponse(ErrorCode errorCode, String message) {
        super(errorCode, message);
    }

    public GeneralInterestResponse(ErrorCode errorCode, String message, List<InterestDetails> interestDetailsList) {
        super(errorCode, message);
        this.interestDetailsList = interestDetailsList;
    }

    public List<InterestDetails> getInterestDetailsList() {
        return interestDetailsList;
    }

    public void setInterestDetailsList(List<InterestDetails> interestDetailsList) {
        this.interestDetailsList = interestDetailsList;
    }
}

/*
 * Response to an add-card query that adds a list of card delivery fees to the error code and
 * message held by StandardResponse.
 */
package za.co.torbeto.phoenix.common.global.card.dto;

import java.util.List;

import lombok.Getter;
import lombok.Setter;
import za.co.torbeto.phoenix.common.global.fee.dto.FeeInformation;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.util.CollectionsUtil;

public class AddCardQueryResponse extends StandardResponse {

    @Getter
    @Setter
    private List<FeeInformation> cardDeliveryFees;

    public AddCardQueryResponse() {
    }

    /**
     * Error-path constructor that hands the code and message to StandardResponse and leaves
     * cardDeliveryFees null.
     */
    public AddCardQueryResponse(ErrorCode errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }

    @Override
    public String toString() {
        // Renders the fees through CollectionsUtil.toString, then appends the parent's string so
        // the error fields follow the fees.
        return "AddCardQueryResponse{" +
                "cardDeliveryFees=" + CollectionsUtil.toString(cardDeliveryFees) +
                "} " + super.toString();
    }
}

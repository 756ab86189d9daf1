/*
 * Fee lookup response that adds a list of per-product fee details to StandardResponse's error code
 * and message. Lombok supplies the accessors, a no-argument constructor, and a toString that
 * includes the parent's fields.
 */
package za.co.torbeto.phoenix.common.global.fee.dto.external;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import za.co.torbeto.phoenix.common.global.fee.dto.FeeStringDetails;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

@Getter
@Setter
@NoArgsConstructor
@ToString(callSuper = true)
public class GeneralFeeResponse extends StandardResponse implements Serializable {

    /**
     * The field is package-private and stays null when the code-and-message constructor is used,
     * so readers must allow for null as well as an empty list.
     */
    List<FeeStringDetails> feeStringDetailsList;

    public GeneralFeeResponse(ErrorCode code, String message) {
        super(code, message);
    }

    public GeneralFeeResponse(ErrorCode code, String message, List<FeeStringDetails> feeStringDetailsList) {
        super(code, message);
        this.feeStringDetailsList = feeStringDetailsList;
    }
}

/*
 * Response that pairs the ErrorCode and message held by StandardResponse with user details, a user
 * id and card delivery fees. Lombok generates the accessors, and equals, hashCode and toString
 * that also cover the StandardResponse fields through callSuper.
 */
package za.co.torbeto.phoenix.common.global.otp;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import za.co.torbeto.phoenix.common.global.fee.dto.FeeInformation;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.registration.dto.UserDetails;

@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class ValidateOTPResponse extends StandardResponse{
    private UserDetails userDetails;
    private Long userId;
    private List<FeeInformation> cardDeliveryFees;


    /**
     * The two error-only constructors leave userDetails, userId and cardDeliveryFees null.
     */
    public ValidateOTPResponse(ErrorCode errorCode, String message) {
        super(errorCode, message);
    }

    public ValidateOTPResponse(ErrorCode errorCode, String message, String errorSummary) {
        super(errorCode, message,errorSummary);
    }

    /**
     * No constructor sets both errorSummary and these three payload fields.
     */
    public ValidateOTPResponse(ErrorCode errorCode, String message, UserDetails userDetails, Long userId,List<FeeInformation> cardDeliveryFees) {
        super(errorCode, message);
        this.userDetails = userDetails;
        this.userId = userId;
        this.cardDeliveryFees = cardDeliveryFees;
    }
}

/*
 * Response listing the authorisers at an account's authorisation levels, with Lombok generating
 * accessors and constructors over the standard response.
 */
package za.co.torbeto.phoenix.common.global.authorise.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
public class GetAuthLevelsResponse extends StandardResponse {

    private List<Authoriser> authorisers;

    /**
     * Outcome-only form for failures, leaving the authoriser list null.
     */
    public GetAuthLevelsResponse(ErrorCode errorCode, String errorMessage){
        super(errorCode, errorMessage);
    }

}

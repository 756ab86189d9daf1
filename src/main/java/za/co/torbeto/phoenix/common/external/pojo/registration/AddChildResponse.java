/*
 * Response that carries only the inherited error code and message; the constructor passes both to
 * StandardResponse unchanged and adds no fields.
 */
package za.co.torbeto.phoenix.common.external.pojo.registration;

import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

public class AddChildResponse extends StandardResponse {
    public AddChildResponse(ErrorCode responseCode, String responseMessage) {
        super(responseCode,responseMessage);
    }
}

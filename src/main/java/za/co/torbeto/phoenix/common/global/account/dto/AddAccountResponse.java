/*
 * Reply to adding an account: success carries the new account id, and failure goes through
 * StandardResponse with an error code and message.
 */
package za.co.torbeto.phoenix.common.global.account.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

@Data
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = true)
public class AddAccountResponse extends StandardResponse {
    private Long accountId;

    public AddAccountResponse() {
    }

    public AddAccountResponse(Long accountId) {
        this.accountId = accountId;
    }

    /**
     * Takes message first but hands super the error code first, and accountId stays null.
     */
    public AddAccountResponse(String message, ErrorCode errorCode) {
        super(errorCode, message);
    }
}

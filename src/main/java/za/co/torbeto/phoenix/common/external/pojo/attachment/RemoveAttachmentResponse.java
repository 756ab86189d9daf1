/*
 * Reply to an attachment removal that carries only the error code and description inherited from
 * StandardResponse and adds no fields of its own.
 */
package za.co.torbeto.phoenix.common.external.pojo.attachment;

import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

public class RemoveAttachmentResponse extends StandardResponse {
    public RemoveAttachmentResponse() {
    }

    public RemoveAttachmentResponse(ErrorCode errorCode, String description) {
        super(errorCode, description);
    }
}

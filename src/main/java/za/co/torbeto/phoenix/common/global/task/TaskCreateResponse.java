/*
 * Gives task creation results their own type while carrying only StandardResponse's code and
 * message; both constructors pass straight to the base ones.
 */
package za.co.torbeto.phoenix.common.global.task;

import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

public class TaskCreateResponse extends StandardResponse {
    public TaskCreateResponse() {
        super();
    }

    public TaskCreateResponse(ErrorCode code, String message) {
        super(code, message);
    }
}

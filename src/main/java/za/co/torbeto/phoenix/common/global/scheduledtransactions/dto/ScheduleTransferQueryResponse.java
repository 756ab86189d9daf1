/*
 * Response to a single scheduled-transfer query, adding one ScheduledTransfer to
 * StandardResponse's error fields.
 */
package za.co.torbeto.phoenix.common.global.scheduledtransactions.dto;

import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

public class ScheduleTransferQueryResponse extends StandardResponse {

    // region [Properties]

    private ScheduledTransfer scheduledTransfer;

    public ScheduledTransfer getScheduledTransfer() {
        return scheduledTransfer;
    }

    public void setScheduledTransfer(ScheduledTransfer scheduledTransfer) {
        this.scheduledTransfer = scheduledTransfer;
    }

    // endregion

    // region [Constructors]

    public ScheduleTransferQueryResponse(ScheduledTransfer scheduledTransfer) {
        super();
        // The fresh ScheduledTransfer is overwritten at once, so the field ends up holding exactly
        // the argument, including null.
        this.scheduledTransfer = new ScheduledTransfer();
        this.scheduledTransfer = scheduledTransfer;
    }

    public ScheduleTransferQueryResponse(ErrorCode errorCode, ScheduledTransfer scheduledTransfer) {
        super(errorCode);
        this.scheduledTransfer = new ScheduledTransfer();
        // As with the one-argument form, a null transfer passed here stays null despite the
        // default assigned just above.
        this.scheduledTransfer = scheduledTransfer;
    }

    public ScheduleTransferQueryResponse() {
        super();
        // Constructors without a transfer argument start with an empty ScheduledTransfer rather
        // than null, so getScheduledTransfer returns an object even on error responses unless a
        // setter stores null.
        this.scheduledTransfer = new ScheduledTransfer();
    }

    public ScheduleTransferQueryResponse(ErrorCode errorCode, String errorMessage, String errorDescription) {
        super(errorCode, errorMessage, errorDescription);
        this.scheduledTransfer = new ScheduledTransfer();
    }

    public ScheduleTransferQueryResponse(ErrorCode errorCode) {
        super(errorCode);
        this.scheduledTransfer = new ScheduledTransfer();
    }
    // endregion
}

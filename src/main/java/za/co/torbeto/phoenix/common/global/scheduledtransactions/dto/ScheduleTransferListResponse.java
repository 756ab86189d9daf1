/*
 * Response to a request for scheduled transfers, pairing StandardResponse's error fields with the
 * list of transfers that were found.
 */
package za.co.torbeto.phoenix.common.global.scheduledtransactions.dto;

import java.util.List;

import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

public class ScheduleTransferListResponse extends StandardResponse {

    // region [Properties]

    private List<ScheduledTransfer> scheduledTransfers;

    public List<ScheduledTransfer> getScheduledTransfers() {
        return scheduledTransfers;
    }

    public void setScheduledTransfers(List<ScheduledTransfer> scheduledTransfers) {
        this.scheduledTransfers = scheduledTransfers;
    }

    // endregion

    // region [Constructors]

    public ScheduleTransferListResponse(List<ScheduledTransfer> scheduledTransfers) {
        super();
        // The list reference is stored as given, not copied, so later changes to the caller's list
        // show through getScheduledTransfers.
        this.scheduledTransfers = scheduledTransfers;
    }

    /**
     * Use this form to report an error code while still returning whatever transfers were loaded.
     */
    public ScheduleTransferListResponse(ErrorCode errorCode, List<ScheduledTransfer> scheduledTransfers) {
        super(errorCode);
        this.scheduledTransfers = scheduledTransfers;
    }

    public ScheduleTransferListResponse() {
        super();
    }

    /**
     * The error constructors leave scheduledTransfers null rather than empty, so check for null
     * before iterating.
     */
    public ScheduleTransferListResponse(ErrorCode errorCode, String errorMessage, String errorDescription) {
        super(errorCode, errorMessage, errorDescription);
    }

    public ScheduleTransferListResponse(ErrorCode errorCode) {
        super(errorCode);
    }

    // endregion
}

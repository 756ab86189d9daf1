/*
 * Response to adding a schedule that carries the standard error fields from StandardResponse plus
 * the date on which the new schedule will next run.
 */
package za.co.torbeto.phoenix.common.global.scheduledtransactions.dto;

import java.util.Date;

import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

public class ScheduleAddResponse extends StandardResponse {

    // region [Fields]

	private static final long serialVersionUID = -9076967394020035104L;

	// endregion

    // region [Properties]

    private Date nextRunDate;

    public Date getNextRunDate() {
        return nextRunDate;
    }

    public void setNextRunDate(Date nextRunDate) {
        this.nextRunDate = nextRunDate;
    }

    // endregion

    // region [Constructors]

    public ScheduleAddResponse(Date nextRunDate) {
        // There is no explicit super call, so StandardResponse's no-argument constructor runs
        // first, the same as in the empty constructor below.
        this.nextRunDate = nextRunDate;
    }

    public ScheduleAddResponse(ErrorCode errorCode, Date nextRunDate) {
        super(errorCode);
        this.nextRunDate = nextRunDate;
    }

    public ScheduleAddResponse() {
        super();
    }

    /**
     * The error-only constructors leave nextRunDate null; use the two-argument form when both an
     * error code and a date are needed.
     */
    public ScheduleAddResponse(ErrorCode errorCode, String errorMessage, String errorDescription) {
        super(errorCode, errorMessage, errorDescription);
    }

    public ScheduleAddResponse(ErrorCode errorCode) {
        super(errorCode);
    }

    // endregion
}

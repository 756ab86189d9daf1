/*
 * Request for querying scheduled transfers that adds a destination account id to the account
 * fields of GenericAccountRequest. Each constructor passes its leading arguments to the
 * GenericAccountRequest constructor with the same shape and, where it is given, stores toAccountId
 * afterwards.
 */
package za.co.torbeto.phoenix.common.global.scheduledtransactions.dto;

import za.co.torbeto.phoenix.common.global.account.dto.GenericAccountRequest;
import za.co.torbeto.phoenix.common.global.device.dto.DeviceInfo;

public class ScheduleTransferQueryRequest extends GenericAccountRequest {

    // region [Fields]

    private static final long serialVersionUID = -8647539969662595583L;

    // endregion

    // region [Properties]

    private long toAccountId;

    public long getToAccountId() {
        return toAccountId;
    }

    /**
     * Use this setter to fill in toAccountId after one of the constructors that leave it at 0.
     */
    public void setToAccountId(long toAccountId) {
        this.toAccountId = toAccountId;
    }

    // endregion

    // region [Constructors]

    public ScheduleTransferQueryRequest(long toAccountId) {
        super();
        this.toAccountId = toAccountId;
    }

    /**
     * With two arguments, the static type of the second argument decides the overload: a primitive
     * long picks this toAccountId form, and a Long picks the (Long, Long) otherAccountId form.
     */
    public ScheduleTransferQueryRequest(Long accountId, long toAccountId) {
        super(accountId);
        this.toAccountId = toAccountId;
    }

    public ScheduleTransferQueryRequest(Long accountId, Long otherAccountId, long toAccountId) {
        super(accountId, otherAccountId);
        this.toAccountId = toAccountId;
    }

    public ScheduleTransferQueryRequest(DeviceInfo deviceInfo, Long accountId, long toAccountId) {
        super(deviceInfo, accountId);
        this.toAccountId = toAccountId;
    }
    
    public ScheduleTransferQueryRequest(DeviceInfo deviceInfo, Long accountId, Long otherAccountId, long toAccountId) {
        super(deviceInfo, accountId, otherAccountId);
        this.toAccountId = toAccountId;
    }

    /**
     * Constructors without a toAccountId leave it at the primitive default of 0, because a long
     * field cannot be null, unlike the boxed accountId and otherAccountId.
     */
    public ScheduleTransferQueryRequest(DeviceInfo deviceInfo, Long accountId, Long otherAccountId) {
        super(deviceInfo, accountId, otherAccountId);
    }

    public ScheduleTransferQueryRequest(DeviceInfo deviceInfo, Long accountId) {
        super(deviceInfo, accountId);
    }

    public ScheduleTransferQueryRequest() {
        super();
    }

    public ScheduleTransferQueryRequest(Long accountId) {
        super(accountId);
    }

    public ScheduleTransferQueryRequest(Long accountId, Long otherAccountId) {
        super(accountId, otherAccountId);
    }

    // endregion
}

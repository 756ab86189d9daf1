/*
 * Carries changes to an existing scheduled transfer, picked by scheduleId, on top of the account
 * request it extends; it declares no customer id or from and to accounts of its own.
 */
package za.co.torbeto.phoenix.common.global.scheduledtransactions.dto;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import za.co.torbeto.phoenix.common.global.account.dto.GenericAccountRequest;
import za.co.torbeto.phoenix.common.global.scheduledtransactions.enums.ScheduleType;

/**
 * Changes the scheduled transfer scheduleId on the account.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class ScheduleTransferUpdateRequest extends GenericAccountRequest {

    /**
     * scheduleId, numberOfOccurrences and day are primitives, so they read 0 when never set rather
     * than null.
     */
    private long scheduleId;
    private BigDecimal amount;
    private String reference;
    private ScheduleType scheduleType;
    private Date startDate;
    private Date endDate;
    private int numberOfOccurrences;
    private int day;
}

/*
 * Carries a new scheduled transfer for a customer: the two accounts, the amount and reference, and
 * how it repeats through the schedule type, the start and end dates, the number of occurrences and
 * the day.
 */
package za.co.torbeto.phoenix.common.global.scheduledtransactions.dto;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import za.co.torbeto.phoenix.common.global.scheduledtransactions.enums.ScheduleType;
import za.co.torbeto.phoenix.common.global.user.dto.GenericUserRequest;

/**
 * Schedules a transfer between two accounts of a customer.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class ScheduleTransferAddRequest extends GenericUserRequest {

    /**
     * The ids, numberOfOccurrences and day are primitives, so a value never set reads 0 and can't
     * be told apart from a real 0.
     */
    private long customerId;
    private long fromAccountId;
    private long toAccountId;
    private BigDecimal amount;
    private String reference;
    private ScheduleType scheduleType;
    private Date startDate;
    private Date endDate;
    private int numberOfOccurrences;
    private int day;
}

/*
 * Describes a recipient's upcoming scheduled payment: the next run date, an amount, a last date, a
 * schedule type and a day number. It is a plain serializable bean with no validation. Values pass
 * through the constructors and setters unchanged, and toString prints all five fields.
 */
package za.co.torbeto.phoenix.common.global.recipients;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import za.co.torbeto.phoenix.common.global.scheduledtransactions.enums.ScheduleType;

public class RecipientNextSchedule implements Serializable {

    private static final long serialVersionUID = -8495043353884612349L;
    /**
     * Date is mutable and the reference is kept as given, so a caller who later changes the Date
     * it passed also changes this schedule.
     */
    private Date nextDate;
    private BigDecimal amount;
    private Date lastDate;
    private ScheduleType scheduleType;
    /**
     * Primitive, so it reads 0 when not set, as it does after the two-argument constructor.
     */
    private int day;

    public RecipientNextSchedule(Date nextDate, BigDecimal amount, Date lastDate, ScheduleType scheduleType, int day) {
        this.nextDate = nextDate;
        this.amount = amount;
        this.lastDate = lastDate;
        this.scheduleType = scheduleType;
        this.day = day;
    }

    public RecipientNextSchedule() {
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setLastDate(Date lastDate) {
        this.lastDate = lastDate;
    }

    public void setNextDate(Date nextDate) {
        this.nextDate = nextDate;
    }

    public void setScheduleType(ScheduleType scheduleType) {
        this.scheduleType = scheduleType;
    }

    public Date getNextDate() {
        return nextDate;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public Date getLastDate() {
        return lastDate;
    }

    public ScheduleType getScheduleType() {
        return scheduleType;
    }

    public int getDay() {
        return day;
    }

    /**
     * Fills only the next date and the amount; lastDate and scheduleType stay null and day stays
     * 0.
     */
    public RecipientNextSchedule(Date nextDate, BigDecimal amount) {
        this.nextDate = nextDate;
        this.amount = amount;
    }

    @Override
    public String toString() {
        return "RecipientNextSchedule{" +
                "nextDate=" + nextDate +
                ", amount=" + amount +
                ", lastDate=" + lastDate +
                ", scheduleType=" + scheduleType +
                ", day=" + day +
                '}';
    }
}

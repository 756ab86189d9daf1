/*
 * Recipient record built on NewRecipient, adding the scheduled-payment fields: an id, the next and
 * last run, the remaining occurrence count and two flags. The JSON binding of nextRunDate goes
 * through RequestDateDeserializer on both the field and its setter. OldRecipient copies every one
 * of these fields, so a field added here must also be copied there.
 */
package za.co.torbeto.phoenix.common.global.recipients;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.math.BigDecimal;
import java.util.Date;

import za.co.torbeto.phoenix.common.global.account.enums.RecipientType;
import za.co.torbeto.phoenix.common.global.deserializer.RequestDateDeserializer;
import za.co.torbeto.phoenix.common.global.eft.enums.EftAccountType;
import za.co.torbeto.phoenix.common.global.scheduledtransactions.enums.ScheduleType;

public class Recipient extends NewRecipient {

    private static final long serialVersionUID = 4656760044132764782L;
    /**
     * To support scheduled payments
     */
    private long id;
    /**
     * Jackson uses this custom deserializer for nextRunDate instead of its default Date handling
     * when the field is bound directly.
     */
    @JsonDeserialize(using = RequestDateDeserializer.class)
    private Date nextRunDate;
    /**
     * Boxed, so it can be null; toString then prints "null".
     */
    private Long lastRunDate;
    /**
     * A plain int with no range check in this class; it is 0 until set.
     */
    private int numberOfOccurrencesRemaining;
    private boolean scheduleAuthorised = false;
    private boolean payAndClearAvailable = false;

    public Recipient() {
    }

    public long getId() {
        return this.id;
    }

    public Date getNextRunDate() {
        return this.nextRunDate;
    }

    public Long getLastRunDate() {
        return this.lastRunDate;
    }

    public int getNumberOfOccurrencesRemaining() {
        return this.numberOfOccurrencesRemaining;
    }


    /**
     * Forwards all twenty arguments unchanged to NewRecipient. It sets none of the scheduling
     * fields declared here, so id is 0, nextRunDate and lastRunDate are null,
     * numberOfOccurrencesRemaining is 0 and both flags are false until their setters run.
     */
    public Recipient(String name, String recipientGroup, long accountNumber, EftAccountType eftAccountType, int branchNumber,
                     long bankId, String publicRecipientId,
                     String reference, String notifyEmail, String notifyPhoneNumber,
                     BigDecimal amount, ScheduleType scheduleType, int day,
                     Date startDate, Date endDate, int numberOfOccurrences,
                     Long fromAccountNumber, RecipientType recipientType, String sendMoneyPhoneCountry, String sendMoneyPhoneNumber) {
        super(name, recipientGroup, accountNumber, eftAccountType, branchNumber,
                bankId, publicRecipientId, reference, notifyEmail, notifyPhoneNumber,
                amount, scheduleType, day, startDate, endDate, numberOfOccurrences, fromAccountNumber,
                recipientType, sendMoneyPhoneCountry, sendMoneyPhoneNumber);
    }

    public boolean isScheduleAuthorised() {
        return scheduleAuthorised;
    }

    public boolean isPayAndClearAvailable() {
        return payAndClearAvailable;
    }

    @Override
    public String toString() {
        // The scheduling fields are listed first and the NewRecipient text is nested under
        // newRecipient.
        final StringBuilder sb = new StringBuilder("Recipient{");
        sb.append("id=").append(id);
        sb.append(", nextRunDate=").append(nextRunDate);
        sb.append(", lastRundate=").append(lastRunDate);
        sb.append(", numberOfOccurrencesRemaining=").append(numberOfOccurrencesRemaining);
        sb.append(", scheduleAuthorised=").append(scheduleAuthorised);
        sb.append(", payAndClearAvailable=").append(payAndClearAvailable);
        sb.append(", newRecipient=").append(super.toString());
        sb.append('}');
        return sb.toString();
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLastRunDate(Long lastRunDate) {
        this.lastRunDate = lastRunDate;
    }

    /**
     * Repeats the field's deserializer so that Jackson applies it when it binds through the setter
     * as well.
     */
    @JsonDeserialize(using = RequestDateDeserializer.class)
    public void setNextRunDate(Date nextRunDate) {
        this.nextRunDate = nextRunDate;
    }

    public void setNumberOfOccurrencesRemaining(int numberOfOccurrencesRemaining) {
        this.numberOfOccurrencesRemaining = numberOfOccurrencesRemaining;
    }

    public void setPayAndClearAvailable(boolean payAndClearAvailable) {
        this.payAndClearAvailable = payAndClearAvailable;
    }

    public void setScheduleAuthorised(boolean scheduleAuthorised) {
        this.scheduleAuthorised = scheduleAuthorised;
    }
}

/*
 * A flat copy of a Recipient, built on NewOldRecipient rather than NewRecipient, carrying the same
 * scheduled-payment fields. The converting constructor passes the recipient's details up to the
 * superclass, then copies the six scheduling fields itself. QueryRecipientOldResponse returns an
 * instance of this class, and the setters let callers change it afterwards.
 */
package za.co.torbeto.phoenix.common.global.recipients;

import java.util.ArrayList;
import java.util.Date;

public class OldRecipient extends NewOldRecipient {

    private static final long serialVersionUID = 4656760044132764782L;
    /*
        To support scheduled payments
     */
    private long id;
    /**
     * Held as a Date here, unlike lastRunDate below, which is a boxed Long and so may be null;
     * toString prints a null one as the text "null".
     */
    private Date nextRunDate;
    private Long lastRunDate;
    private int numberOfOccurrencesRemaining;
    /**
     * Both flags start false, so an instance made with the no-argument constructor is neither
     * authorised nor pay-and-clear until a setter or the converting constructor sets it.
     */
    private boolean scheduleAuthorised = false;
    private boolean payAndClearAvailable = false;

    public OldRecipient() {
    }

    public long getId() {
        return id;
    }

    public Date getNextRunDate() {
        return nextRunDate;
    }

    public Long getLastRunDate() {
        return lastRunDate;
    }

    public int getNumberOfOccurrencesRemaining() {
        return numberOfOccurrencesRemaining;
    }



    /**
     * Reads every value from the given recipient, so a null argument throws NullPointerException
     * on the first getter call. The twelfth superclass argument is a fresh empty ArrayList rather
     * than anything taken from the recipient, so the copy starts with that list empty.
     */
    public OldRecipient(Recipient recipient) {
        super(recipient.getName(), recipient.getRecipientGroup(), recipient.getAccountNumber(),
              recipient.getEftAccountType(), recipient.getBranchNumber(), recipient.getBankId(),
                recipient.getPublicRecipientId(), recipient.getReference(),
              recipient.getNotifyEmail(), recipient.getNotifyPhoneNumber(),
                recipient.getNotifyCountryCode(), new ArrayList<>(),
                recipient.getAmount(), recipient.getScheduleType(),
              recipient.getDay(), recipient.getStartDate(), recipient.getEndDate(),
                recipient.getNumberOfOccurrences(), recipient.getFromAccountNumber(), recipient.getRecipientType(),
              recipient.getSendMoneyPhoneCountry(), recipient.getSendMoneyPhoneNumber()
              );
        // These fields are not among the superclass arguments, so they are assigned only after
        // super returns; leaving any of them out keeps its default (0, null or false) in the copy.
        this.id = recipient.getId();
        this.nextRunDate = recipient.getNextRunDate();
        this.lastRunDate = recipient.getLastRunDate();
        this.numberOfOccurrencesRemaining = recipient.getNumberOfOccurrencesRemaining();
        this.scheduleAuthorised = recipient.isScheduleAuthorised();
        this.payAndClearAvailable = recipient.isPayAndClearAvailable();

    }

    public boolean isScheduleAuthorised() {
        return scheduleAuthorised;
    }

    public boolean isPayAndClearAvailable() {
        return payAndClearAvailable;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Recipient{");
        sb.append("id=").append(id);
        sb.append(", nextRunDate=").append(nextRunDate);
        sb.append(", lastRundate=").append(lastRunDate);
        sb.append(", numberOfOccurrencesRemaining=").append(numberOfOccurrencesRemaining);
        sb.append(", scheduleAuthorised=").append(scheduleAuthorised);
        sb.append(", payAndClearAvailable=").append(payAndClearAvailable);
        // The superclass's own text is nested inside this one, so the output shows the scheduling
        // fields first and then the inherited details.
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

/*
 * Records one payment tied to a recipient: a bank name, an account id, the payment date, the
 * amount, a payer name, a schedule flag and a reference. RecipientListItem holds one of these as
 * its last transaction. Fields are set through the full constructor or through the no-argument
 * constructor and setters, with no checks, and toString prints each field.
 */
package za.co.torbeto.phoenix.common.global.recipients;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class RecipientTransaction implements Serializable {

    private static final long serialVersionUID = 4848561127401084863L;

    private String bank;
    /**
     * Primitive, so an unset id reads 0 rather than null.
     */
    private long accountId;
    private Date paymentDate;
    /**
     * BigDecimal keeps the amount exact with no binary rounding; it is null until set.
     */
    private BigDecimal amount;
    private String nameOfPayer;
    /**
     * Read through isSchedule, following the boolean getter convention that bean tools expect;
     * false by default.
     */
    private boolean schedule;
    private String reference;

    public RecipientTransaction(String bank, long accountId, Date paymentDate, BigDecimal amount, String nameOfPayer, boolean schedule, String reference) {
        this.bank = bank;
        this.accountId = accountId;
        this.paymentDate = paymentDate;
        this.amount = amount;
        this.nameOfPayer = nameOfPayer;
        this.schedule = schedule;
        this.reference = reference;
    }

    /**
     * Leaves accountId at 0, schedule false and every other field null.
     */
    public RecipientTransaction() {
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public void setNameOfPayer(String nameOfPayer) {
        this.nameOfPayer = nameOfPayer;
    }

    public void setPaymentDate(Date paymentDate) {
        this.paymentDate = paymentDate;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setSchedule(boolean schedule) {
        this.schedule = schedule;
    }

    public String getBank() {
        return bank;
    }

    public long getAccountId() {
        return accountId;
    }

    public Date getPaymentDate() {
        return paymentDate;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getNameOfPayer() {
        return nameOfPayer;
    }

    public boolean isSchedule() {
        return schedule;
    }

    public String getReference() {
        return reference;
    }

    @Override
    public String toString() {
        return "RecipientTransaction{" +
                "bank='" + bank + '\'' +
                ", accountId=" + accountId +
                ", paymentDate=" + paymentDate +
                ", amount=" + amount +
                ", nameOfPayer='" + nameOfPayer + '\'' +
                ", schedule=" + schedule +
                ", reference='" + reference + '\'' +
                '}';
    }
}

/*
 * Holds the stamp details of one payment history entry, its rotation and date, as a plain
 * Serializable bean with getters and setters. It mirrors the stamp fields of PayRecipientResponse
 * but uses LocalDateTime instead of Date, so converting between the two needs an explicit
 * time-zone step.
 */
package za.co.torbeto.phoenix.common.global.pay.dto;

import java.io.Serializable;
import java.time.LocalDateTime;

public class StampValues implements Serializable {

    private static final long serialVersionUID = 1L;

    private long paymentHistoryId;
    private int stampRotation;
    private LocalDateTime stampDate;

    public StampValues(long paymentHistoryId, int stampRotation, LocalDateTime stampDate) {
        this.paymentHistoryId = paymentHistoryId;
        this.stampRotation = stampRotation;
        this.stampDate = stampDate;
    }

    public StampValues() {
    }

    public long getPaymentHistoryId() {
        return paymentHistoryId;
    }

    public void setPaymentHistoryId(long paymentHistoryId) {
        this.paymentHistoryId = paymentHistoryId;
    }

    public int getStampRotation() {
        return stampRotation;
    }

    public void setStampRotation(int stampRotation) {
        this.stampRotation = stampRotation;
    }

    public LocalDateTime getStampDate() {
        return stampDate;
    }

    public void setStampDate(LocalDateTime stampDate) {
        this.stampDate = stampDate;
    }
}

/*
 * Serializable pair of an account id and a display sequence number, used as an element of
 * CanvasSequenceUpdateRequest. isValid accepts only a positive account id and a non-negative
 * sequence number.
 */
package za.co.torbeto.phoenix.common.global.customerprofile;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class TileSequenceRequest implements Serializable {
    private static final long serialVersionUID = -6570440290971593616L;
    /**
     * Stays 0 after the no-arg constructor until set, and isValid rejects 0.
     */
    private long accountId;
    private int sequenceNumber;

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public TileSequenceRequest(long accountId, int sequenceNumber) {
        this.accountId = accountId;
        this.sequenceNumber = sequenceNumber;
    }

    public TileSequenceRequest() {
    }

    public long getAccountId() {
        return this.accountId;
    }

    public int getSequenceNumber() {
        return this.sequenceNumber;
    }

    public String toString() {
        return "TileSequenceRequest{" +
                "accountId=" + accountId +
                ", sequenceNumber=" + sequenceNumber +
                ", valid: " + isValid() +
                "}";
    }

    @JsonIgnore
    public boolean isValid() {
        return this.accountId > 0 && this.sequenceNumber >= 0;
    }
}

/*
 * Pairs a pending transaction id with the highest amount accepted for it, one entry in an
 * authorise request's accepted list.
 */
package za.co.torbeto.phoenix.common.global.authorise.dto;

import java.math.BigDecimal;

public class AcceptedPendingIdAndMaxAmount {

    private long pendingId;
    /**
     * Scaled decimal rather than double, so money amounts are kept exactly.
     */
    private BigDecimal maxAmount;

    public AcceptedPendingIdAndMaxAmount(long pendingId, BigDecimal maxAmount){
        this.pendingId = pendingId;
        this.maxAmount = maxAmount;
    }

    /**
     * Leaves pendingId at 0 and maxAmount null until the setters fill them.
     */
    public AcceptedPendingIdAndMaxAmount() {

    }

    public long getPendingId() {
        return pendingId;
    }

    public void setPendingId(long pendingId) {
        this.pendingId = pendingId;
    }

    public BigDecimal getMaxAmount() {
        return maxAmount;
    }

    public void setMaxAmount(BigDecimal maxAmount) {
        this.maxAmount = maxAmount;
    }

    /**
     * Output looks like AcceptedPendingIdAndMaxAmount{pendingId=7, maxAmount=100.00}.
     */
    @Override
    public String toString() {
        return "AcceptedPendingIdAndMaxAmount{" +
                "pendingId=" + pendingId +
                ", maxAmount=" + maxAmount +
                '}';
    }
}

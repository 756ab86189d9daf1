/*
 * Carries a pending item's numeric id and the text reason it was rejected, as a mutable bean with
 * a full and an empty constructor.
 */
package za.co.torbeto.phoenix.common.global.authorise.dto;

public class RejectedPendingIdAndReason {
    private long pendingId;
    private String reason;

    public RejectedPendingIdAndReason(long pendingId, String reason) {
        this.pendingId = pendingId;
        this.reason = reason;
    }

    public RejectedPendingIdAndReason() {
    }

    public long getPendingId() {
        return pendingId;
    }

    public void setPendingId(long pendingId) {
        this.pendingId = pendingId;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        // Wraps the reason in single quotes, so pendingId 7 with reason "late" prints
        // RejectedPendingIdAndReason{pendingId=7, reason='late'}, and a null reason shows as
        // 'null'.
        return "RejectedPendingIdAndReason{" +
                "pendingId=" + pendingId +
                ", reason='" + reason + '\'' +
                '}';
    }
}

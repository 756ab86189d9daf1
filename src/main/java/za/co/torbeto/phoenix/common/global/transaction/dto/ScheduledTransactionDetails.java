/*
 * Mutable pair of long ids, a scheduled transfer id and a recipient id. Both are set by the
 * constructor and can be replaced by setters.
 */
package za.co.torbeto.phoenix.common.global.transaction.dto;

public class ScheduledTransactionDetails {
    private long scheduledTransferId;
    private long recipientId;

    /**
     * Both parameters are long, so passing them in the wrong order still compiles; the scheduled
     * transfer id comes first.
     */
    public ScheduledTransactionDetails(long scheduledTransferId, long recipientId) {
        this.scheduledTransferId = scheduledTransferId;
        this.recipientId = recipientId;
    }

    public long getScheduledTransferId() {
        return scheduledTransferId;
    }

    public void setScheduledTransferId(long scheduledTransferId) {
        this.scheduledTransferId = scheduledTransferId;
    }

    public long getRecipientId() {
        return recipientId;
    }

    public void setRecipientId(long recipientId) {
        this.recipientId = recipientId;
    }
}

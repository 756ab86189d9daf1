/*
 * Wraps one mutable long recipient id, which is set at construction and can be replaced through
 * the setter.
 */
package za.co.torbeto.phoenix.common.global.transaction.dto;

public class EftTransactionDetails {
    private long recipientId;

    public EftTransactionDetails(long recipientId) {
        this.recipientId = recipientId;
    }

    public long getRecipientId() {
        return recipientId;
    }

    public void setRecipientId(long recipientId) {
        this.recipientId = recipientId;
    }
}

/*
 * Input for looking up one recipient of one customer, carried on top of GenericUserRequest.
 * valid() adds the rule that both ids are set to the superclass check, and toString is meant for
 * logging.
 */
package za.co.torbeto.phoenix.common.global.recipients;

import za.co.torbeto.phoenix.common.global.account.enums.RecipientType;
import za.co.torbeto.phoenix.common.global.user.dto.GenericUserRequest;

/**
 * A request to query a Recipient.
 */
public class QueryRecipientRequest extends GenericUserRequest {

    private static final long serialVersionUID = 8154066413169346392L;
    private long recipientId;
    private RecipientType recipientType;
    private long customerId;

    public QueryRecipientRequest() {
    }

    public long getRecipientId() {
        return recipientId;
    }

    public RecipientType getRecipientType() {
        return recipientType;
    }

    public long getCustomerId() {
        return customerId;
    }

    /**
     * recipientId is a boxed Long unboxed into a primitive field, so passing null throws
     * NullPointerException here.
     */
    public QueryRecipientRequest(Long recipientId, RecipientType recipientType, long customerId) {
        this.recipientId = recipientId;
        this.recipientType = recipientType;
        this.customerId = customerId;
    }

    @Override
    public boolean valid() {
        // Both ids must be non-zero and the inherited check must pass. recipientType is not
        // checked, so a request with a null type can still be valid: for example, ids 12 and 34
        // with no type pass if super.valid() does.
        return super.valid() &&
                this.recipientId != 0L && this.customerId != 0L;
    }

    @Override
    public String toString() {
        return "QueryRecipientRequest{" +
                "recipientId=" + recipientId +
                ", recipientType=" + recipientType +
                ", customerId=" + customerId +
                "} " + super.toString();
    }

    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

    public void setRecipientId(long recipientId) {
        this.recipientId = recipientId;
    }

    public void setRecipientType(RecipientType recipientType) {
        this.recipientType = recipientType;
    }
}

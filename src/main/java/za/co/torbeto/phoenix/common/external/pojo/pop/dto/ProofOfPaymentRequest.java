package za.co.torbeto.phoenix.common.external.pojo.pop.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.apache.commons.lang3.StringUtils;

import za.co.torbeto.phoenix.common.global.user.dto.GenericUserRequest;

/**
 * Generic proof of payment request
 *
 */
@Data
@EqualsAndHashCode(callSuper = true)
public abstract class ProofOfPaymentRequest extends GenericUserRequest {

    /** Whether the proof of payment is for a scheduled transaction execution or a separate one. */
    private boolean scheduledTransaction;
    /** The transaction's trace id. */
    private String transactionTraceId;

    /** No arg constructor used for deserialisers. */
    public ProofOfPaymentRequest() {
        // A request built for deserialisation starts as a separate, non-scheduled proof of
        // payment.
        this.scheduledTransaction = false;
    }

    /**
     * Takes the trace id exactly as given. A blank or null id is only rejected later by valid().
     */
    public ProofOfPaymentRequest(String transactionTraceId, boolean scheduledTransaction) {
        super();
        this.transactionTraceId = transactionTraceId;
        this.scheduledTransaction = scheduledTransaction;
    }

    /**
     * A blank trace id fails before the parent checks run.
     */
    @Override
    public boolean valid() {

        if (StringUtils.isBlank(this.transactionTraceId)) {
            return false;
        }

        return super.valid();
    }

    @Override
    public String toString() {
        // The parent's description is appended after this class's own fields.
        return "ProofOfPaymentRequest{transactionTraceId='" + transactionTraceId + "', scheduledTransaction="
                + scheduledTransaction + "} " + super.toString();
    }
}

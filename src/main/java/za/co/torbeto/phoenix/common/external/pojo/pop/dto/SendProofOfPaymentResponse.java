/*
 * Reports the outcome of sending a proof of payment as the standard code and trace id, plus the
 * addresses reached and a status text. Each of the three static factories opens a Builder preset
 * to one outcome: success, failure, or not sent because no notify email was supplied. Callers may
 * then override the trace id or set the addresses before build() copies the builder's state into a
 * new response.
 */
package za.co.torbeto.phoenix.common.external.pojo.pop.dto;

import java.util.Collection;
import java.util.Collections;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import za.co.torbeto.phoenix.common.global.callout.dto.MessageAddress;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.util.CollectionsUtil;

/**
 * Result of sending a proof of payment (POP): where it was sent to and a status text.
 * When no notify email has been supplied, no POP is sent.
 */

@EqualsAndHashCode(callSuper = true)
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SendProofOfPaymentResponse extends StandardResponse {
    private Collection<MessageAddress> sentTo;
    private String status;

    public SendProofOfPaymentResponse(ErrorCode code,
                                      String traceId) {
        super(code,
              traceId);
    }

    /**
     * Use this builder to create responses for successfully sending a POP
     * - ie {@link ErrorCode#SUCCESS} -, for failing to send it and for the
     * notify email not having been supplied.
     */
    public static class Builder {
        private String traceId;
        private Collection<MessageAddress> sentTo;
        private String status;
        private ErrorCode errorCode;

        private Builder() {
        }

        /**
         * Unlike failure and notSending, this leaves sentTo null unless sentTo() is called before
         * build().
         */
        private Builder success(final String traceId) {
            errorCode = ErrorCode.SUCCESS;
            status = "Sent";
            return traceId(traceId);
        }

        private Builder failure(final String traceId) {
            errorCode = ErrorCode.PROOF_OF_PAYMENT_NOT_SENT;
            status = "Failed";
            // An empty list instead of null, so readers of a failed response get an empty
            // collection.
            sentTo = Collections.emptyList();
            return traceId(traceId);
        }

        private Builder notSending(final String traceId) {
            errorCode = ErrorCode.PROOF_OF_PAYMENT_NOT_SENT_NOTIFY_EMAIL_NOT_SUPPLIED;
            status = "Not Sending - notify email not supplied";
            sentTo = Collections.emptyList();
            return traceId(traceId);
        }


        /**
         * Calling this after a factory replaces the trace id that the factory stored.
         */
        public Builder traceId(final String traceId) {
            this.traceId = traceId;
            return this;
        }

        /**
         * Stores the given collection as is; calling it after failure or notSending replaces their
         * empty list.
         */
        public Builder sentTo(final Collection<MessageAddress> sentTo) {
            this.sentTo = sentTo;
            return this;
        }

        public SendProofOfPaymentResponse build() {
            // Each call creates a new response from the builder's current state, so two builds
            // from one builder share the same sentTo collection.
            final SendProofOfPaymentResponse response = new SendProofOfPaymentResponse(errorCode, traceId);
            response.setSentTo(sentTo);
            response.setStatus(status);
            return response;
        }
    }

    public static Builder success(final String traceId) {
        return new Builder().success(traceId);
    }

    public static Builder failure(final String traceId) {
        return new Builder().failure(traceId);
    }

    public static Builder notSending(final String traceId) {
        return new Builder().notSending(traceId);
    }

    @Override
    public String toString() {
        // sentTo is formatted through CollectionsUtil, and the base response's fields are appended
        // after the closing brace.
        return "SendProofOfPaymentResponse{" +
               "sentTo=" + CollectionsUtil.toString(sentTo) +
               ", status='" + status + '\'' +
               "} " + super.toString();
    }
}

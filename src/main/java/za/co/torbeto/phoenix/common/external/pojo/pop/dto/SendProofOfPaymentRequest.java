/*
 * A send request that adds two switches, for sending to the recipient and for generating the
 * document, to the fields inherited from ProofOfPaymentRequest. Equality and toString cover both
 * its own and the inherited state.
 */
package za.co.torbeto.phoenix.common.external.pojo.pop.dto;

import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * @see VerifyProofOfPaymentRequest
 */
@EqualsAndHashCode(callSuper = true)
@Data
@Builder
@NoArgsConstructor
public class SendProofOfPaymentRequest extends ProofOfPaymentRequest {
    /**
     * The builder sets both flags to true unless the caller sets them.
     */
    @Builder.Default
    private boolean sendToRecipient = true;
    @Builder.Default
    private boolean generateDocument = true;

    /**
     * Sets only the two flags; inherited fields keep what the superclass no-arg constructor gives
     * them.
     */
    public SendProofOfPaymentRequest(boolean sendToRecipient,
                                     boolean generateDocument) {
        this.sendToRecipient = sendToRecipient;
        this.generateDocument = generateDocument;
    }

    @Override
    public String toString() {
        return "SendProofOfPaymentRequest{" +
               "sendToRecipient=" + sendToRecipient +
               ", generateDocument=" + generateDocument +
               "} " + super.toString();
    }
}

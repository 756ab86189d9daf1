package za.co.torbeto.phoenix.common.external.pojo.pop.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Tracking Information on the payment
 *
 */
@AllArgsConstructor
@Builder
@NoArgsConstructor
@Getter
@Setter
public class PaymentTracking {

    /** Whether the payment has left the bank */
    private boolean leftPriviRo;
    /** Whether the payment has arrived on the receiving bank */
    private boolean receivedByOtherBank;

    /**
     * Prints both flags. A new instance shows false for each, since booleans default to false.
     */
    @Override
    public String toString() {
        return "PaymentTracking{leftPriviRo=" + leftPriviRo + ", receivedByOtherBank=" + receivedByOtherBank + "}";
    }
}

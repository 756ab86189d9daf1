/*
 * Describes a card BIN range by its status, customer type and PAN location, and valid() checks
 * that the required parts are present and within bounds.
 */
package za.co.torbeto.phoenix.common.global.card.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;
import za.co.torbeto.phoenix.common.global.card.enums.CardBinStatus;
import za.co.torbeto.phoenix.common.global.card.enums.PanLocation;
import za.co.torbeto.phoenix.common.global.customer.enums.CustomerType;

@ToString
@Data
@NoArgsConstructor
@AllArgsConstructor
public class CardBinRange {

    @Getter
    private Long id;
    @Getter
    private Long binNumber;
    @Getter
    private CardBinStatus cardBinStatus;
    @Getter
    private CustomerType customerType;
    @Getter
    private PanLocation panLocation;
    /**
     * A primitive int, so it defaults to 0 rather than null.
     */
    @Getter
    private int range;

    /**
     * Requires a six-digit binNumber from 100000 to 999999 (12345 and 1000000 both fail), a
     * non-null customerType and panLocation, and a range of at most 999. Neither id nor
     * cardBinStatus is checked.
     */
    public boolean valid() {

        if (binNumber == null || binNumber < 100000 || binNumber > 999999) {
            return false;
        }

        if (customerType == null) {
            return false;
        }

        if (panLocation == null) {
            return false;
        }

        return range <= 999;
    }

}

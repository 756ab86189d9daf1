/*
 * Describes one account entry in an allocation (number, name, amount and description), with a
 * check that the entry is usable and a readable string form. Lombok generates the accessors,
 * equals, hashCode, the builder and both constructors. The hand-written toString replaces
 * Lombok's.
 */
package za.co.torbeto.phoenix.common.global.allocations.dto;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.apache.commons.lang3.StringUtils;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class AllocationsAccountInfo implements Serializable {
    @Override
    public String toString() {
        return "Allocations Account Info { " +
                "account number = " + accountNumber +
                " account name = " + accountName +
                " amount = " + amount +
                " description = " + description +
                " }";
    }
    private Long accountNumber;
    private String accountName;
    private BigDecimal amount;
    private String description;

    /**
     * Returns false if accountNumber is 0, the amount is zero or the description is blank.
     * accountName is not checked, and a negative amount passes.
     */
    public boolean valid() {
        // Unboxes the Long, so a null accountNumber throws NullPointerException instead of
        // returning false.
        if (accountNumber == 0) return false;
        // compareTo ignores scale, so 0.00 is treated as zero. A null amount throws.
        if (amount.compareTo(BigDecimal.ZERO) == 0) return false;
        // isBlank treats null, empty and whitespace-only text alike.
        if (StringUtils.isBlank(description)) return false;
        return true;
    }

}

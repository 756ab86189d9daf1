package za.co.torbeto.phoenix.common.global.customerprofile.dto;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import za.co.torbeto.phoenix.common.global.customer.enums.CustomerType;

/**
 * A legal entity (customer id and name) with its customer type. Equal when all three match, so
 * lists can drop repeats with contains.
 */
@AllArgsConstructor
@EqualsAndHashCode
public class LegalEntityAndType {

    private Long customerId;
    private String customerName;
    private CustomerType type;
}

package za.co.torbeto.phoenix.common.global.card.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import za.co.torbeto.phoenix.common.global.account.enums.AccountType;
import za.co.torbeto.phoenix.common.global.customer.enums.CustomerType;
import za.co.torbeto.phoenix.common.global.general.dto.StandardRequest;

/**
 * Asks for the card delivery fees that apply to a new card on the given account and customer type.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class AddCardQueryRequest extends StandardRequest {

    private AccountType accountType;
    private CustomerType customerType;
}

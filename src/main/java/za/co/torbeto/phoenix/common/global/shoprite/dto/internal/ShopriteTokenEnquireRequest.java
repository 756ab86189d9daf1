package za.co.torbeto.phoenix.common.global.shoprite.dto.internal;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import za.co.torbeto.phoenix.common.global.user.dto.GenericUserRequest;

/**
 * Asks, before sending money, what sending the amount to the phone number would cost.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class ShopriteTokenEnquireRequest extends GenericUserRequest {

    private Long customerId;
    private String fromAccountNo;
    private BigDecimal amount;
    private String name;
    private String phoneNumber;
    private String reference;
}

/*
 * Holds a card's settings as a serializable data object; Lombok generates its accessors, equality,
 * toString and constructors.
 */
package za.co.torbeto.phoenix.common.global.card.dto;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;
import za.co.torbeto.phoenix.common.global.account.dto.Address;
import za.co.torbeto.phoenix.common.global.card.enums.CardWithdrawalStatus;

@Data
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class CardSettingResponse implements Serializable {
    /**
     * The all-arguments constructor takes these fields in declaration order, so reordering them
     * changes its signature.
     */
    private Long cardId;
    private String cardStatus;
    private CardWithdrawalStatus atmOff;
    /**
     * Primitive, so it is false, not null, after the no-argument constructor.
     */
    private boolean pinForSmallAmount;
    private BigDecimal atmLocalDailyCash;
    private BigDecimal atmGlobalDailyCash;
    private BigDecimal onlineMaxPurchaseAmount;
    private String deliveryServiceName;
    private Address deliveryAddress;
}

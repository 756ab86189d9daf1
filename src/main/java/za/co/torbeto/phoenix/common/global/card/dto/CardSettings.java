/*
 * Serializable holder of a card's spending and ATM cash limits and the system maximum for each,
 * with Lombok generating the getters, setters, equality, toString and both constructors.
 */
package za.co.torbeto.phoenix.common.global.card.dto;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Card limits
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class CardSettings implements Serializable {
    private BigDecimal localPerPurchaseLimit;
    private BigDecimal localDailyATMCashLimit;
    private BigDecimal localDailyATMCashAvailable;
    private BigDecimal globalPerPurchaseLimit;
    private BigDecimal globalDailyATMCashLimit;
    private BigDecimal globalDailyATMCashAvailable;
    private BigDecimal onlinePerPurchaseLimit;

    /**
     * The all-args constructor takes the fields in declaration order, so these maximums follow the
     * seven limit values above, and reordering fields changes its parameter order.
     */
    private BigDecimal localPerPuchaseSystemMax;
    private BigDecimal localDailyATMCashSystemMax;
    private BigDecimal globalPerPuchaseSystemMax;
    private BigDecimal globalDailyATMCashSystemMax;
    private BigDecimal localOnlinePerPuchaseSystemMax;
    private BigDecimal globalOnlinePerPuchaseSystemMax;


}

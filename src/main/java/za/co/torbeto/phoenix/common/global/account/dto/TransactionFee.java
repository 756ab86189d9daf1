package za.co.torbeto.phoenix.common.global.account.dto;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import za.co.torbeto.phoenix.common.global.account.enums.FeeType;

/**
 * A fee charged on a transaction: its type, the text shown for it and the amount.
 */
@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class TransactionFee implements Serializable {

    private FeeType feeType;
    private String description;
    private BigDecimal amount;
}

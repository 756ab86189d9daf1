package za.co.torbeto.phoenix.common.global.customerprofile.dto;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An account with its name and available balance, offered as an account to transfer from.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class AccountAndBalance implements Serializable {

    private Long accountId;
    private String name;
    private BigDecimal availableBalance;
}

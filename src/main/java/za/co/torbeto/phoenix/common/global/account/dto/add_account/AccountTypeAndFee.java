/*
 * Pairs an account type with its transaction fees and rate strings as a serializable value, and
 * Lombok generates the accessors, equals, hashCode and toString.
 */
package za.co.torbeto.phoenix.common.global.account.dto.add_account;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;
import za.co.torbeto.phoenix.common.global.account.dto.TransactionFee;
import za.co.torbeto.phoenix.common.global.account.enums.AccountType;

@Data
@NoArgsConstructor
public class AccountTypeAndFee implements Serializable {
    private AccountType accountType;
    private List<TransactionFee> fees = new ArrayList<>();
    private List<String> rates = new ArrayList<>();

    /**
     * Stores the given lists as passed, so a null argument replaces the empty default lists.
     */
    public AccountTypeAndFee(AccountType accountType, List<TransactionFee> fees, List<String> rates) {
        this.accountType = accountType;
        this.fees = fees;
        this.rates = rates;
    }
}

package za.co.torbeto.phoenix.common.global.account.dto;

import java.io.Serializable;

import lombok.Setter;
import za.co.torbeto.phoenix.common.global.account.enums.AccountType;

/**
 * One side of a transaction: the account number and its type.
 */
@Setter
public class AccountDetails implements Serializable {

    private long accountNumber;
    private AccountType accountType;
}

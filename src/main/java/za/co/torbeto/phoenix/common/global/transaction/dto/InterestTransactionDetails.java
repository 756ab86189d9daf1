/*
 * Mutable holder for one account type. The value is given at construction and can be replaced by
 * the setter, and nothing checks it for null.
 */
package za.co.torbeto.phoenix.common.global.transaction.dto;

import za.co.torbeto.phoenix.common.global.account.enums.AccountType;

public class InterestTransactionDetails {
    private AccountType userAccountType;

    public InterestTransactionDetails(AccountType userAccountType) {
        this.userAccountType = userAccountType;
    }

    public AccountType getUserAccountType() {
        return userAccountType;
    }

    public void setUserAccountType(AccountType userAccountType) {
        this.userAccountType = userAccountType;
    }
}

package za.co.torbeto.phoenix.common.global.account.dto;

/**
 * The same account-and-balance entry as the customer profile's, under the account package.
 */
public class AccountAndBalance extends za.co.torbeto.phoenix.common.global.customerprofile.dto.AccountAndBalance {
}

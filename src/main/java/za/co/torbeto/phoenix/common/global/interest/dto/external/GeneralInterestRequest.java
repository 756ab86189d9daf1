/*
 * Carries the account type and customer type for an interest query, on top of the common request
 * fields it inherits from StandardRequest. Each constructor hands its device, customer or token
 * arguments to the matching StandardRequest constructor and then stores the two enum values.
 * Getters and setters let callers change either value afterwards.
 */
package za.co.torbeto.phoenix.common.global.interest.dto.external;

import lombok.ToString;
import za.co.torbeto.phoenix.common.global.account.enums.AccountType;
import za.co.torbeto.phoenix.common.global.customer.enums.CustomerType;
import za.co.torbeto.phoenix.common.global.device.dto.DeviceInfo;
import za.co.torbeto.phoenix.common.global.general.dto.StandardRequest;

/**
 * Because callSuper is set, the Lombok toString prints these two fields together with the
 * superclass's own toString output.
 */
@ToString(callSuper = true)
public class GeneralInterestRequest extends StandardRequest {
    private AccountType accountType;
    private CustomerType customerType;

    /**
     * Calls StandardRequest's no-argument constructor implicitly and leaves both enums null until
     * their setters run.
     */
    public GeneralInterestRequest() {
    }

    /**
     * Sets only the two enums; the inherited fields come from StandardRequest's implicit
     * no-argument constructor.
     */
    public GeneralInterestRequest(AccountType accountType, CustomerType customerType) {
        this.accountType = accountType;
        this.customerType = customerType;
    }

    public GeneralInterestRequest(DeviceInfo deviceInfo, String customerId, String accessToken, AccountType accountType, CustomerType customerType) {
        super(deviceInfo, customerId, accessToken);
        this.accountType = accountType;
        this.customerType = customerType;
    }

    public GeneralInterestRequest(DeviceInfo deviceInfo, AccountType accountType, CustomerType customerType) {
        super(deviceInfo);
        this.accountType = accountType;
        this.customerType = customerType;
    }

    /**
     * Only the customer id reaches the superclass here, through StandardRequest's one-String
     * constructor.
     */
    public GeneralInterestRequest(String customerID, AccountType accountType, CustomerType customerType) {
        super(customerID);
        this.accountType = accountType;
        this.customerType = customerType;
    }

    public AccountType getAccountType() {
        return accountType;
    }

    public void setAccountType(AccountType accountType) {
        this.accountType = accountType;
    }

    public CustomerType getCustomerType() {
        return customerType;
    }

    public void setCustomerType(CustomerType customerType) {
        this.customerType = customerType;
    }
}

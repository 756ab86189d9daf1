/*
 * Requests an account opening fee for a customer and a new account; valid() checks this class's
 * fields before deferring to the superclass checks.
 */
package za.co.torbeto.phoenix.common.global.account.dto;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import org.apache.commons.lang3.StringUtils;

@EqualsAndHashCode(callSuper = true)
@Getter
@Setter
public class AccountOpeningFeeRequest extends GenericAccountRequest {

    private long customerId;
    private String customerType;

    private long newAccountId;
    private String newAccountType;

    public AccountOpeningFeeRequest() {
    }

    /**
     * Returns false at the first failing check. Ids must be positive, so the unset default of 0
     * fails. StringUtils.isBlank rejects null, empty and whitespace-only types. For example,
     * customerId 5 with customerType " " returns false.
     */
    @Override
    public boolean valid() {
        if (customerId <= 0) {
            return false;
        }
        if (StringUtils.isBlank(customerType)) {
            return false;
        }
        if (newAccountId <= 0) {
            return false;
        }
        if (StringUtils.isBlank(newAccountType)) {
            return false;
        }

        return super.valid();
    }

    /**
     * Written by hand rather than generated. It quotes the two type strings and appends the
     * superclass's own string.
     */
    @Override
    public String toString() {
        return "AccountOpeningFeeRequest{customerId=" + customerId + ", customerType='" + customerType
                + "', newAccountId=" + newAccountId + ", newAccountType='" + newAccountType + "'} " + super.toString();
    }
}

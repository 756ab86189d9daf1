/*
 * Bundles a customer's id and name with lists of account types and fees, owner roles and statuses,
 * and support staff, as a serializable value with Lombok-generated accessors, equals, hashCode and
 * toString.
 */
package za.co.torbeto.phoenix.common.global.account.dto.add_account;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;
import za.co.torbeto.phoenix.common.global.business.dto.OwnerRoleAndStatus;
import za.co.torbeto.phoenix.common.global.recipients.AccountStaffAndAccount;

@Data
@NoArgsConstructor
public class LegalEntityAndFees implements Serializable {
    private long customerId;
    private String name;
    private boolean ownersAndAuthChain;
    /**
     * These lists have no initial value, so they stay null after the no-argument constructor until
     * they are set.
     */
    private List<AccountTypeAndFee> accountTypeAndFees;
    private List<OwnerRoleAndStatus> ownerRoleAndStatuses;
    private List<AccountStaffAndAccount> supportStaffList;

    /**
     * Keeps the list references as given rather than copying them.
     */
    public LegalEntityAndFees(long customerId, String name, boolean ownersAndAuthChain, List<AccountTypeAndFee> accountTypeAndFees, List<OwnerRoleAndStatus> ownerRoleAndStatuses, List<AccountStaffAndAccount> supportStaffList) {
        this.customerId = customerId;
        this.name = name;
        this.ownersAndAuthChain = ownersAndAuthChain;
        this.accountTypeAndFees = accountTypeAndFees;
        this.ownerRoleAndStatuses = ownerRoleAndStatuses;
        this.supportStaffList = supportStaffList;
    }
}

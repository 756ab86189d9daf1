/*
 * Carries the data a client needs to add an account: legal entities with their fees, accounts that
 * can fund the new one, the user's addresses, four minimum transfer amounts and the staff role
 * types on offer. It extends StandardResponse, so it also carries the status code and message set
 * through the superclass constructor. Lombok generates getters, setters, equals, hashCode and
 * toString, and the superclass fields take part in equality and output. The three constructors
 * build a data-only reply, an error-only reply, or a reply with a status plus data.
 */
package za.co.torbeto.phoenix.common.global.account;

import java.math.BigDecimal;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import za.co.torbeto.phoenix.common.global.account.dto.Address;
import za.co.torbeto.phoenix.common.global.account.dto.add_account.LegalEntityAndFees;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.AccountAndBalance;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = true)
@Getter
@Setter
public class AddAccountQueryResponse extends StandardResponse {
    /**
     * Each list is stored exactly as passed in and is not copied, so a caller who later changes a
     * list also changes this response.
     */
    private List<LegalEntityAndFees> legalEntityAndFees;

    private List<AccountAndBalance> transferFromAccounts;

    private List<Address> userAddresses;

    /**
     * The amounts are BigDecimal, so they hold exact decimal values; nothing here checks or
     * defaults them, so any of them may be null.
     */
    private BigDecimal minimumBusinessTransferAmount;
    private BigDecimal minimumIndividualTransferAmount;

    private BigDecimal minimumBusinessAdditionalTransferAmount;
    private BigDecimal minimumIndividualAdditionalTransferAmount;

    private List<String> availableStaffRoleTypes;

    /**
     * Leaves every field declared here null, for building the response through the setters.
     */
    public AddAccountQueryResponse() {
    }

    /**
     * Calls the superclass no-arg constructor implicitly, so the status code and message are
     * whatever StandardResponse sets by default.
     */
    public AddAccountQueryResponse(List<LegalEntityAndFees> legalEntityAndFees,
                                   List<AccountAndBalance> transferFromAccounts,
                                   List<Address> userAddresses,
                                   BigDecimal minimumBusinessTransferAmount,
                                   BigDecimal minimumIndividualTransferAmount,
                                   BigDecimal minimumBusinessAdditionalTransferAmount,
                                   BigDecimal minimumIndividualAdditionalTransferAmount,
                                   List<String> availableStaffRoleTypes) {
        this.legalEntityAndFees = legalEntityAndFees;
        this.transferFromAccounts = transferFromAccounts;
        this.userAddresses = userAddresses;
        this.minimumBusinessTransferAmount = minimumBusinessTransferAmount;
        this.minimumIndividualTransferAmount = minimumIndividualTransferAmount;
        this.minimumBusinessAdditionalTransferAmount = minimumBusinessAdditionalTransferAmount;
        this.minimumIndividualAdditionalTransferAmount = minimumIndividualAdditionalTransferAmount;
        this.availableStaffRoleTypes = availableStaffRoleTypes;
    }

    /**
     * Takes the message first, but the superclass takes the code first, so the arguments are
     * swapped on the way up. All the data fields stay null.
     */
    public AddAccountQueryResponse(String responseMessage, ErrorCode responseCode) {
        super(responseCode, responseMessage);
    }

    /**
     * This constructor has no staff role types parameter, so availableStaffRoleTypes stays null
     * unless setAvailableStaffRoleTypes is called afterwards.
     */
    public AddAccountQueryResponse(String responseMessage, ErrorCode responseCode,
                                   List<LegalEntityAndFees> legalEntityAndFees,
                                   List<AccountAndBalance> transferFromAccounts,
                                   List<Address> userAddresses,
                                   BigDecimal minimumBusinessTransferAmount,
                                   BigDecimal minimumIndividualTransferAmount,
                                   BigDecimal minimumBusinessAdditionalTransferAmount,
                                   BigDecimal minimumIndividualAdditionalTransferAmount) {
        super(responseCode, responseMessage);
        this.legalEntityAndFees = legalEntityAndFees;
        this.transferFromAccounts = transferFromAccounts;
        this.userAddresses = userAddresses;
        this.minimumBusinessTransferAmount = minimumBusinessTransferAmount;
        this.minimumIndividualTransferAmount = minimumIndividualTransferAmount;
        this.minimumBusinessAdditionalTransferAmount = minimumBusinessAdditionalTransferAmount;
        this.minimumIndividualAdditionalTransferAmount = minimumIndividualAdditionalTransferAmount;
    }
}

/*
 * Bundles an add-recipient query reply: customer name, banks, available relationship bankers,
 * account ids allowed to pay or buy from, recipient groups, the mandated-official flag, public
 * recipient accounts and staff role types. Data enters through the eight-argument constructor or
 * setters; as a StandardResponse subclass the reply can instead carry just an ErrorCode and
 * message. Lombok generates equals and hashCode, which the other classes here do not have.
 */
package za.co.torbeto.phoenix.common.global.recipients;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.EqualsAndHashCode;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.public_recipient.dto.PublicRecipientAccount;

/**
 * callSuper = true makes the generated equals and hashCode also call StandardResponse's versions
 * and compare all eight fields here; since the lists are mutable and compared by content, changing
 * one after the object is stored as a hash set element or map key changes its hash and the entry
 * can no longer be found.
 */
@EqualsAndHashCode(callSuper = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class AddRecipientQueryResponse extends StandardResponse {
    /**
     * The same value is declared in AddRecipientQueryOldResponse; keeping it while adding fields
     * here still lets Java deserialization read older streams, leaving the missing fields at their
     * defaults.
     */
    private static final long serialVersionUID = 3249102637469754843L;

    private String customerName;
    private List<Bank> banks;
    /**
     * The JSON property name follows the getter, availableRelationshipBankers; a payload that
     * sends this list as staffAndAccountList is ignored under ignoreUnknown, leaving this field
     * null.
     */
    private List<AccountStaffAndAccount> availableRelationshipBankers;
    private List<Long> canPayOrBuyFromAccounts;
    private List<String> recipientGroups;
    private boolean mandatedOfficial;
    private List<PublicRecipientAccount> publicRecipients;
    private List<String> availableStaffRoleTypes;

    public void setAvailableRelationshipBankers(List<AccountStaffAndAccount> availableRelationshipBankers) {
        this.availableRelationshipBankers = availableRelationshipBankers;
    }

    public void setAvailableStaffRoleTypes(List<String> availableStaffRoleTypes) {
        this.availableStaffRoleTypes = availableStaffRoleTypes;
    }

    public void setBanks(List<Bank> banks) {
        this.banks = banks;
    }

    public void setCanPayOrBuyFromAccounts(List<Long> canPayOrBuyFromAccounts) {
        this.canPayOrBuyFromAccounts = canPayOrBuyFromAccounts;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setMandatedOfficial(boolean mandatedOfficial) {
        this.mandatedOfficial = mandatedOfficial;
    }

    public void setPublicRecipients(List<PublicRecipientAccount> publicRecipients) {
        this.publicRecipients = publicRecipients;
    }

    public void setRecipientGroups(List<String> recipientGroups) {
        this.recipientGroups = recipientGroups;
    }

    public AddRecipientQueryResponse() {
    }

    /**
     * The parameter relationshipBankers lands in availableRelationshipBankers. recipientGroups and
     * availableStaffRoleTypes are both List<String>, so passing them in swapped order compiles and
     * stores each list under the other name.
     */
    public AddRecipientQueryResponse(String customerName,
                                     List<Bank> banks,
                                     List<AccountStaffAndAccount> relationshipBankers,
                                     List<Long> canPayOrBuyFromAccounts,
                                     List<String> recipientGroups,
                                     boolean mandatedOfficial,
                                     List<PublicRecipientAccount> publicRecipients,
                                     List<String> availableStaffRoleTypes) {
        this.customerName = customerName;
        this.banks = banks;
        this.availableRelationshipBankers = relationshipBankers;
        this.canPayOrBuyFromAccounts = canPayOrBuyFromAccounts;
        this.recipientGroups = recipientGroups;
        this.mandatedOfficial = mandatedOfficial;
        this.publicRecipients = publicRecipients;
        this.availableStaffRoleTypes = availableStaffRoleTypes;
    }

    public String getCustomerName() {
        return customerName;
    }

    public List<Bank> getBanks() {
        return banks;
    }

    public List<AccountStaffAndAccount> getAvailableRelationshipBankers() {
        return availableRelationshipBankers;
    }

    public List<Long> getCanPayOrBuyFromAccounts() {
        return canPayOrBuyFromAccounts;
    }

    public List<String> getRecipientGroups() {
        return recipientGroups;
    }

    public boolean isMandatedOfficial() {
        return mandatedOfficial;
    }

    public List<PublicRecipientAccount> getPublicRecipients() {
        return publicRecipients;
    }

    public List<String> getAvailableStaffRoleTypes() {
        return availableStaffRoleTypes;
    }

    /**
     * Passes the code and message to StandardResponse only; all fields here stay null and
     * mandatedOfficial false.
     */
    public AddRecipientQueryResponse(ErrorCode code, String s) {
        super(code, s);
    }


    @Override
    public String toString() {
        return "AddRecipientQueryResponse{" +
                "customerName='" + customerName + '\'' +
                ", banks=" + banks +
                ", availableRelationshipBankers=" + availableRelationshipBankers +
                ", canPayOrBuyFromAccounts=" + canPayOrBuyFromAccounts +
                ", recipientGroups=" + recipientGroups +
                ", mandatedOfficial=" + mandatedOfficial +
                ", publicRecipients=" + publicRecipients +
                ", availableStaffRoleTypes=" + availableStaffRoleTypes +
                "} " + super.toString();
    }
}

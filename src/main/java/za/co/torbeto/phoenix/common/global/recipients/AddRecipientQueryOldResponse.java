/*
 * Bundles, for an add-recipient query reply, the customer name, bank list, staff/account rows, the
 * account ids that can pay or buy from, recipient group names and a mandated-official flag. It
 * extends StandardResponse, so a caller either fills these fields through the six-argument
 * constructor or setters, or builds a reply that carries only an ErrorCode and message.
 */
package za.co.torbeto.phoenix.common.global.recipients;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

/**
 * ignoreUnknown makes Jackson skip JSON properties with no matching field, so a payload carrying
 * availableRelationshipBankers or publicRecipients deserializes here without error and those
 * values are dropped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AddRecipientQueryOldResponse extends StandardResponse {
    /**
     * The same serialVersionUID value is declared in AddRecipientQueryResponse; Java serialization
     * also compares class names, so objects still cannot cross between the two classes.
     */
    private static final long serialVersionUID = 3249102637469754843L;

    private String customerName;
    private List<Bank> banks;
    private List<AccountStaffAndAccount> staffAndAccountList;
    private List<Long> canPayOrBuyFromAccounts;
    private List<String> recipientGroups;
    private boolean mandatedOfficial;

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

    public void setRecipientGroups(List<String> recipientGroups) {
        this.recipientGroups = recipientGroups;
    }

    public void setStaffAndAccountList(List<AccountStaffAndAccount> staffAndAccountList) {
        this.staffAndAccountList = staffAndAccountList;
    }

    public AddRecipientQueryOldResponse() {
    }

    public AddRecipientQueryOldResponse(String customerName, List<Bank> banks, List<AccountStaffAndAccount> staffAndAccountList, List<Long> canPayOrBuyFromAccounts, List<String> recipientGroups, boolean mandatedOfficial) {
        this.customerName = customerName;
        this.banks = banks;
        this.staffAndAccountList = staffAndAccountList;
        this.canPayOrBuyFromAccounts = canPayOrBuyFromAccounts;
        this.recipientGroups = recipientGroups;
        this.mandatedOfficial = mandatedOfficial;
    }

    public String getCustomerName() {
        return customerName;
    }

    public List<Bank> getBanks() {
        return banks;
    }

    public List<AccountStaffAndAccount> getStaffAndAccountList() {
        return staffAndAccountList;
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

    /**
     * Only StandardResponse receives the code and message; every field of this class stays null,
     * with mandatedOfficial false.
     */
    public AddRecipientQueryOldResponse(ErrorCode code, String s) {
        super(code, s);
    }

    @Override
    public String toString() {
        // Appends StandardResponse's own toString after the closing brace, so the base fields
        // appear last.
        return "AddRecipientQueryOldResponse{" +
                "customerName='" + customerName + '\'' +
                ", banks=" + banks +
                ", staffAndAccountList=" + staffAndAccountList +
                ", canPayOrBuyFromAccounts=" + canPayOrBuyFromAccounts +
                ", recipientGroups=" + recipientGroups +
                ", mandatedOfficial=" + mandatedOfficial +
                "} " + super.toString();
    }
}

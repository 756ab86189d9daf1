/*
 * Error-or-result envelope for a recipient lookup that returns the OldRecipient form. Alongside
 * the recipient it carries staff-and-account entries, attached documents and the ids of accounts
 * that may pay or buy. The full constructor sets the StandardResponse error code and message
 * together with all four payload fields; the no-argument constructor plus setters fill the same
 * fields one at a time.
 */
package za.co.torbeto.phoenix.common.global.recipients;

import java.util.List;

import za.co.torbeto.phoenix.common.global.document.dto.Attached;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

public class QueryRecipientOldResponse extends StandardResponse {

    private static final long serialVersionUID = -3995422593562524802L;
    private OldRecipient recipient;
    private List<AccountStaffAndAccount> staffAndAccountList;
    private List<Attached> attachedList;
    /**
     * Account ids as boxed Longs; the class does not check for null or duplicate entries.
     */
    private List<Long> canPayOrBuyFromAccounts;

    public QueryRecipientOldResponse() {
    }

    public OldRecipient getRecipient() {
        return recipient;
    }

    public List<AccountStaffAndAccount> getStaffAndAccountList() {
        return staffAndAccountList;
    }

    public List<Attached> getAttachedList() {
        return attachedList;
    }

    public List<Long> getCanPayOrBuyFromAccounts() {
        return canPayOrBuyFromAccounts;
    }

    /**
     * Stores each list reference as given, so changes the caller makes to those lists afterwards
     * show through this response.
     */
    public QueryRecipientOldResponse(ErrorCode errorCode, String errorMessage, OldRecipient recipient, List<AccountStaffAndAccount> staffAndAccountList, List<Attached> attachedList, List<Long> canPayOrBuyFromAccounts) {
        super(errorCode, errorMessage);
        this.recipient = recipient;
        this.staffAndAccountList = staffAndAccountList;
        this.attachedList = attachedList;
        this.canPayOrBuyFromAccounts = canPayOrBuyFromAccounts;
    }

    @Override
    public String toString() {
        // The payload fields are printed before the StandardResponse text, which is appended after
        // the closing brace.
        return "QueryRecipientOldResponse{" +
                "recipient=" + recipient +
                ", staffAndAccountList=" + staffAndAccountList +
                ", attachedList=" + attachedList +
                ", canPayOrBuyFromAccounts=" + canPayOrBuyFromAccounts +
                "} " + super.toString();
    }

    public void setAttachedList(List<Attached> attachedList) {
        this.attachedList = attachedList;
    }

    public void setCanPayOrBuyFromAccounts(List<Long> canPayOrBuyFromAccounts) {
        this.canPayOrBuyFromAccounts = canPayOrBuyFromAccounts;
    }

    public void setRecipient(OldRecipient recipient) {
        this.recipient = recipient;
    }

    public void setStaffAndAccountList(List<AccountStaffAndAccount> staffAndAccountList) {
        this.staffAndAccountList = staffAndAccountList;
    }
}

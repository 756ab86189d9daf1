/*
 * Envelope for a recipient lookup that returns the current Recipient form, with attached documents
 * and the ids of accounts that may pay or buy. There are two ways to build it: the payload
 * constructor for a result, and the ErrorCode/message constructor for a failure, which leaves all
 * three payload fields null.
 */
package za.co.torbeto.phoenix.common.global.recipients;

import java.util.List;

import za.co.torbeto.phoenix.common.global.document.dto.Attached;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

/**
 * Response from a Query to get a Recipient
 */
public class QueryRecipientResponse extends StandardResponse {

    private static final long serialVersionUID = -3995422593562524802L;
    private Recipient recipient;
    private List<Attached> attachedList;
    private List<Long> canPayOrBuyFromAccounts;

    /**
     * Calls no superclass constructor explicitly, so StandardResponse's no-argument constructor
     * runs and the error fields take whatever defaults it sets.
     */
    public QueryRecipientResponse(Recipient recipient, List<Attached> attachedList, List<Long> canPayOrBuyFromAccounts) {
        this.recipient = recipient;
        this.attachedList = attachedList;
        this.canPayOrBuyFromAccounts = canPayOrBuyFromAccounts;
    }

    public QueryRecipientResponse() {
    }

    public Recipient getRecipient() {
        return recipient;
    }

    public List<Attached> getAttachedList() {
        return attachedList;
    }

    public List<Long> getCanPayOrBuyFromAccounts() {
        return canPayOrBuyFromAccounts;
    }

    /**
     * Leaves recipient, attachedList and canPayOrBuyFromAccounts null, so readers of a failed
     * response must handle null rather than empty lists.
     */
    public QueryRecipientResponse(ErrorCode errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }

    @Override
    public String toString() {
        // The payload is printed first and the inherited error text follows after the closing
        // brace.
        return "QueryRecipientResponse{" +
                "recipient=" + recipient +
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

    public void setRecipient(Recipient recipient) {
        this.recipient = recipient;
    }
}

/*
 * Carries the query for a recipient listing: which recipient type to list and an app info id,
 * added to the account fields inherited from GenericAccountRequest. valid() accepts it only when a
 * type is set, the inherited checks pass, and the account id is neither null nor zero.
 */
package za.co.torbeto.phoenix.common.global.recipients;

import za.co.torbeto.phoenix.common.global.account.dto.GenericAccountRequest;
import za.co.torbeto.phoenix.common.global.account.enums.RecipientType;

public class RecipientListRequest extends GenericAccountRequest {
    private static final long serialVersionUID = 6762320653203406211L;
    private RecipientType recipientType;
    private String appInfoId;

    public RecipientListRequest(RecipientType recipientType, String appInfoId) {
        this.recipientType = recipientType;
        this.appInfoId = appInfoId;
    }


    public RecipientListRequest() {
    }

    public void setAppInfoId(String appInfoId) {
        this.appInfoId = appInfoId;
    }

    public void setRecipientType(RecipientType recipientType) {
        this.recipientType = recipientType;
    }

    public RecipientType getRecipientType() {
        return recipientType;
    }

    public String getAppInfoId() {
        return appInfoId;
    }

    @Override
    public boolean valid(){
        // The checks run left to right and stop at the first failure, so a null type skips both
        // the inherited check and the account check.
        return recipientType != null && super.valid() && accountIdValid();
    }

    private boolean accountIdValid(){
        // The null test comes first, so the comparison with 0 never unboxes a null value and
        // throws NullPointerException.
        return getAccountId() != null && getAccountId() != 0;
    }

    @Override
    public String toString() {
        return "RecipientListRequest{" +
                "recipientType=" + recipientType +
                ", appInfoId='" + appInfoId + '\'' +
                "} " + super.toString();
    }
}

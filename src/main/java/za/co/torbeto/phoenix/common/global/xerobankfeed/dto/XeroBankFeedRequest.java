/*
 * Account request for a Xero bank feed that adds a customer id to the inherited account fields.
 */
package za.co.torbeto.phoenix.common.global.xerobankfeed.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import za.co.torbeto.phoenix.common.global.account.dto.GenericAccountRequest;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class XeroBankFeedRequest extends GenericAccountRequest {

    private Long customerId;

    @Override
    public boolean valid() {

        // The customer id is checked first, so a null or 0 value fails before the account checks
        // in super.valid() run.
        if (customerId == null || customerId == 0L) return false;

        return super.valid();
    }

    public XeroBankFeedRequest() {
    }

    public XeroBankFeedRequest(Long customerId) {
        this.customerId = customerId;
    }
}

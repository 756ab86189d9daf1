/*
 * Request naming a customer and account whose data is exported to Xero; valid() requires both ids
 * and then the base request's own checks.
 */
package za.co.torbeto.phoenix.common.global.xerobankfeed.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import za.co.torbeto.phoenix.common.global.general.dto.StandardRequest;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class ExportAccountDataToXeroRequest extends StandardRequest {

    private Long customerId;

    private Long accountId;

    @Override
    public boolean valid() {

        // Null and 0 both count as unset, so accountId 0 fails even when customerId is 5.
        if (customerId == null || customerId == 0L) return false;

        if (accountId == null || accountId == 0L) return false;

        return super.valid();
    }

    public ExportAccountDataToXeroRequest(Long customerId, Long accountId) {
        this.customerId = customerId;
        this.accountId = accountId;
    }

    public ExportAccountDataToXeroRequest() {
    }
}

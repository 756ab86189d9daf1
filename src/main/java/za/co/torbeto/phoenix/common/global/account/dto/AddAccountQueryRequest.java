/*
 * Request to add an account in one currency, built on the user fields of GenericUserRequest.
 * Lombok's generated equals, hashCode and toString include the parent's fields.
 */
package za.co.torbeto.phoenix.common.global.account.dto;

import org.apache.commons.lang3.StringUtils;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import za.co.torbeto.phoenix.common.global.user.dto.GenericUserRequest;

@Data
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = true)
public class AddAccountQueryRequest extends GenericUserRequest {
    private String currencyCode;

    public AddAccountQueryRequest() {
    }

    public AddAccountQueryRequest(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    /**
     * Fails when currencyCode is null, empty or only whitespace. Because && short-circuits,
     * super.valid() runs only once the currency is present.
     */
    @Override
    public boolean valid() {
        return StringUtils.isNotBlank(currencyCode) &&
                super.valid();
    }
}

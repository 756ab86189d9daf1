/*
 * Request to update a customer's WhoIsThis record, carrying a login PIN and a card PIN beside the
 * user fields of GenericUserRequest. valid() requires every added field before it defers to the
 * superclass.
 */
package za.co.torbeto.phoenix.common.external.pojo.whoisthis;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import org.apache.commons.lang3.StringUtils;

import za.co.torbeto.phoenix.common.external.pojo.whoisthis.dto.WhoIsThis;
import za.co.torbeto.phoenix.common.global.user.dto.GenericUserRequest;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class WhoIsThisUpdateRequest extends GenericUserRequest {

    private Long customerId;
    private WhoIsThis whoIsThis;
    private String loginPin;
    /**
     * Kept out of the generated toString so the card PIN does not appear in the printed form of
     * the request.
     */
    @ToString.Exclude
    private String cardPin;

    public WhoIsThisUpdateRequest(){
        super();
    }

    public WhoIsThisUpdateRequest(Long customerId, WhoIsThis whoIsThis, String loginPin, String cardPin) {
        super();
        this.customerId = customerId;
        this.whoIsThis = whoIsThis;
        this.loginPin = loginPin;
        this.cardPin = cardPin;
    }

    @Override
    public boolean valid() {
        // isNotBlank rejects null, empty and whitespace-only PINs, so " " fails. customerId must
        // be above zero, and the first false term ends the check.
        return StringUtils.isNotBlank(this.cardPin) && StringUtils.isNotBlank(this.loginPin)
                && this.customerId != null && this.customerId > 0L
                && this.whoIsThis != null && super.valid();
    }

}

/*
 * Request naming a customer by id, adding that id to the user fields of GenericUserRequest.
 */
package za.co.torbeto.phoenix.common.external.pojo.whoisthis;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import za.co.torbeto.phoenix.common.global.user.dto.GenericUserRequest;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class WhoIsThisRequest extends GenericUserRequest {

    private Long whoIsThisCustomerId;

    public WhoIsThisRequest() {
    }

    public WhoIsThisRequest(Long whoIsThisCustomerId) {
        this.whoIsThisCustomerId = whoIsThisCustomerId;
    }

    @Override
    public boolean valid(){
        // Only a positive id passes: null, 0 or -5 all fail before super.valid() is reached. The
        // null test must precede the comparison, since unboxing null throws.
        return this.whoIsThisCustomerId != null && this.whoIsThisCustomerId > 0 && super.valid();
    }
}

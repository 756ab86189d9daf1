/*
 * Request to replace the caller's whoami details with newWhoAmI, on top of the user fields checked
 * by GenericUserRequest.
 */
package za.co.torbeto.phoenix.common.external.pojo.whoami;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import za.co.torbeto.phoenix.common.external.pojo.whoami.dto.WhoAmI;
import za.co.torbeto.phoenix.common.global.user.dto.GenericUserRequest;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class WhoAmIUpdateRequest extends GenericUserRequest {

    private WhoAmI newWhoAmI;

    public WhoAmIUpdateRequest() {
    }

    public WhoAmIUpdateRequest(WhoAmI newWhoAmI) {
        this.newWhoAmI = newWhoAmI;
    }

    @Override
    public boolean valid() {
        // The null check comes first, so a missing payload rejects the request before the
        // superclass check runs.
        return this.newWhoAmI != null && super.valid();
    }
}

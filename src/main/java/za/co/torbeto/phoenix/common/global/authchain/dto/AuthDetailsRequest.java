/*
 * Request that names one pending item by id, on top of the customer-and-user fields of its parent;
 * validation checks the id first.
 */
package za.co.torbeto.phoenix.common.global.authchain.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;
import za.co.torbeto.phoenix.common.global.customer.dto.GenericCustomerAndUserRequest;

@EqualsAndHashCode(callSuper = true)
@Data
public class AuthDetailsRequest extends GenericCustomerAndUserRequest {

    private static final long serialVersionUID = -1498419174862241248L;
    private long pendingId;

    public AuthDetailsRequest() {
    }

    public AuthDetailsRequest(long pendingId) {
        this.pendingId = pendingId;
    }

    /**
     * An id of zero or below fails at once, without running the parent's checks. This includes the
     * default of 0 left by the no-argument constructor.
     */
    @Override
    public boolean valid() {
        if (pendingId <= 0)
            return false;

        return super.valid();
    }

    @Override
    public String toString() {
        return "AuthDetailsRequest{" +
                "pendingId=" + pendingId +
                "} " + super.toString();
    }
}

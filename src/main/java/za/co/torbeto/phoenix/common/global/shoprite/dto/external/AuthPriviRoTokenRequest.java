/*
 * Declared-Serializable request holder for a single AuthDetails value, paired with
 * AuthPriviRoTokenResponse.
 */
package za.co.torbeto.phoenix.common.global.shoprite.dto.external;

import java.io.Serializable;

import za.co.torbeto.phoenix.common.global.shoprite.dto.general.AuthDetails;

public class AuthPriviRoTokenRequest implements Serializable {
    
    private AuthDetails authDetails;

    public AuthPriviRoTokenRequest(final AuthDetails authDetails) {
        this.authDetails = authDetails;
    }

    /**
     * Leaves authDetails null until setAuthDetails is called.
     */
    public AuthPriviRoTokenRequest() {
    }

    public AuthDetails getAuthDetails() {
        return authDetails;
    }

    public void setAuthDetails(final AuthDetails authDetails) {
        this.authDetails = authDetails;
    }
}

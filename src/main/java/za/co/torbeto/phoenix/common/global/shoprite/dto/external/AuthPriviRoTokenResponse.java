/*
 * Declared-Serializable response holder for a single AuthDetailsResponse value, the counterpart of
 * AuthPriviRoTokenRequest. It only stores and returns that value.
 */
package za.co.torbeto.phoenix.common.global.shoprite.dto.external;

import java.io.Serializable;

import za.co.torbeto.phoenix.common.global.shoprite.dto.general.AuthDetailsResponse;

public class AuthPriviRoTokenResponse implements Serializable {

    private AuthDetailsResponse authDetailsResponse;

    public AuthPriviRoTokenResponse(final AuthDetailsResponse authDetailsResponse) {
        this.authDetailsResponse = authDetailsResponse;
    }

    /**
     * Leaves authDetailsResponse null until the setter is called.
     */
    public AuthPriviRoTokenResponse() {
    }

    public AuthDetailsResponse getAuthDetailsResponse() {
        return authDetailsResponse;
    }

    public void setAuthDetailsResponse(final AuthDetailsResponse authDetailsResponse) {
        this.authDetailsResponse = authDetailsResponse;
    }
}

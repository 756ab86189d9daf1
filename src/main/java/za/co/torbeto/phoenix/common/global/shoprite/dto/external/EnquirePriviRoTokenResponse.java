/*
 * Declared-Serializable response holder for a single TokenDetailsResponse value, the counterpart
 * of EnquirePriviRoTokenRequest. It only stores and returns that value.
 */
package za.co.torbeto.phoenix.common.global.shoprite.dto.external;

import java.io.Serializable;

import za.co.torbeto.phoenix.common.global.shoprite.dto.general.TokenDetailsResponse;

public class EnquirePriviRoTokenResponse implements Serializable {

    private TokenDetailsResponse tokenDetailsResponse;

    public EnquirePriviRoTokenResponse(final TokenDetailsResponse tokenDetailsResponse) {
        this.tokenDetailsResponse = tokenDetailsResponse;
    }

    /**
     * Leaves tokenDetailsResponse null until setTokenDetailsResponse is called.
     */
    public EnquirePriviRoTokenResponse() {
    }

    public TokenDetailsResponse getTokenDetailsResponse() {
        return tokenDetailsResponse;
    }

    public void setTokenDetailsResponse(TokenDetailsResponse tokenDetailsResponse) {
        this.tokenDetailsResponse = tokenDetailsResponse;
    }
}

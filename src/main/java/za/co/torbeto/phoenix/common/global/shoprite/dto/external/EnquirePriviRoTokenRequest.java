/*
 * Declared-Serializable request holder for a single TokenDetails value, paired with
 * EnquirePriviRoTokenResponse.
 */
package za.co.torbeto.phoenix.common.global.shoprite.dto.external;

import java.io.Serializable;

import za.co.torbeto.phoenix.common.global.shoprite.dto.general.TokenDetails;

public class EnquirePriviRoTokenRequest implements Serializable {
    
    private TokenDetails tokenDetails;

    public EnquirePriviRoTokenRequest(TokenDetails tokenDetails) {
        this.tokenDetails = tokenDetails;
    }

    /**
     * Leaves tokenDetails null until setTokenDetails is called.
     */
    public EnquirePriviRoTokenRequest() {
    }

    public TokenDetails getTokenDetails() {
        return tokenDetails;
    }

    public void setTokenDetails(TokenDetails tokenDetails) {
        this.tokenDetails = tokenDetails;
    }
}

/*
 * Response to a registration confirmation that adds a user id, an account number and a risk
 * category to the standard code and message. The two-argument constructor sets only the inherited
 * code and message. The extra fields are filled through setters.
 */
package za.co.torbeto.phoenix.common.external.pojo.registration;

import za.co.torbeto.phoenix.common.global.customer.enums.RiskCategory;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

public class RegisterConfirmResponse extends StandardResponse {

    private Long userId;
    private Long accountNumber;
    /**
     * Despite its name, this holds a RiskCategory enum value, not a number.
     */
    private RiskCategory riskScore;

    public RegisterConfirmResponse() {
    }

    public RegisterConfirmResponse(ErrorCode responseCode, String responseMessage) {
        super(responseCode,responseMessage);

    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(Long accountNumber) {
        this.accountNumber = accountNumber;
    }

    public RiskCategory getRiskScore() {
        return riskScore;
    }

    public void setRiskScore(RiskCategory riskScore) {
        this.riskScore = riskScore;
    }

    /**
     * Lists only the three fields of this class and does not append super.toString, so the error
     * code and message do not appear in the text.
     */
    @Override
    public String toString() {
        return "RegisterConfirmResponse [userId=" + userId + ", accountNumber=" + accountNumber + ", riskScore="
                + riskScore + "]";
    }

}

/*
 * Response that returns a terms statement, a customer id and a logo id alongside
 * StandardResponse's error code and message. The error-only and no-arg constructors leave all
 * three fields null. No equals or hashCode is defined here.
 */
package za.co.torbeto.phoenix.common.global.business.dto;

import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

public class AddBusinessResponse extends StandardResponse {

    private static final long serialVersionUID = 8373074209068044980L;

    private String termsStatement;
    private Long customerId;
    private String logoId;

    /**
     * No superclass constructor is named, so StandardResponse's no-arg constructor runs
     * implicitly.
     */
    public AddBusinessResponse(String termsStatement, Long customerId, String logoId) {
        this.termsStatement = termsStatement;
        this.customerId = customerId;
        this.logoId = logoId;
    }

    public AddBusinessResponse(ErrorCode errorCode, String message, String termsStatement, Long customerId, String logoId) {
        super(errorCode, message);
        this.termsStatement = termsStatement;
        this.customerId = customerId;
        this.logoId = logoId;
    }

    public AddBusinessResponse(ErrorCode errorCode, String message) {
        super(errorCode, message);
    }

    public AddBusinessResponse() {
    }

    public String getTermsStatement() {
        return termsStatement;
    }

    public void setTermsStatement(String termsStatement) {
        this.termsStatement = termsStatement;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public String getLogoId() {
        return logoId;
    }

    public void setLogoId(String logoId) {
        this.logoId = logoId;
    }

    @Override
    public String toString() {
        return "AddBusinessResponse{" +
                "termsStatement='" + termsStatement + '\'' +
                ", customerId=" + customerId +
                ", logoId='" + logoId + '\'' +
                "} " + super.toString();
    }
}

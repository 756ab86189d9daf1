/*
 * Request that confirms a registration. It carries the user id, an id number, the terms statement
 * shown, whether the terms were accepted and a sendMoney flag. valid() runs its own field checks
 * first and then defers to StandardRequest.valid, and toString returns the inherited JSON form.
 */
package za.co.torbeto.phoenix.common.external.pojo.registration;

import org.apache.commons.lang3.StringUtils;

import za.co.torbeto.phoenix.common.global.general.dto.StandardRequest;

public class RegisterConfirmRequest extends StandardRequest {

    private Long userId;
    private String idNumber;
    private String termsStatement;
    private boolean termsAndConditionsAccepted;
    private boolean sendMoney;

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getTermsStatement() {
        return termsStatement;
    }

    public void setTermsStatement(String termsStatement) {
        this.termsStatement = termsStatement;
    }

    public boolean isTermsAndConditionsAccepted() {
        return termsAndConditionsAccepted;
    }

    public void setTermsAndConditionsAccepted(boolean termsAndConditionsAccepted) {
        this.termsAndConditionsAccepted = termsAndConditionsAccepted;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    @Override
    public boolean valid() {

        // A null or zero userId fails at once, before the parent's checks run.
        if( userId == null || userId == 0) return false;

        // StringUtils.isBlank rejects null and whitespace-only statements, so a statement of a
        // single space fails here.
        if(StringUtils.isBlank(termsStatement)) return false;

        // Reached only when both checks above pass; idNumber, termsAndConditionsAccepted and
        // sendMoney are not examined in this method.
        return super.valid();

    }

    @Override
    public String toString() {
        // Delegates to the parent's toJson, so the printed form is JSON rather than a hand-built
        // field list.
        return toJson();
    }

    public boolean isSendMoney() {
        return sendMoney;
    }

    public void setSendMoney(boolean sendMoney) {
        this.sendMoney = sendMoney;
    }
}

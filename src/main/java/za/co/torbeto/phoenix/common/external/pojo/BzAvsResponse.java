/*
 * Carries an AVS verification result on top of StandardResponse's trace id and error code. An
 * instance can be built empty and filled through setters, built from all sixteen values at once,
 * built as an error from an error code and messages, or copied from an AvsResponse. The copy
 * converts the raw response code through AvsResponseCode.ofCode and marks the response as SUCCESS.
 * Most result fields are Strings passed through unchanged. Only responseCode and responseStatus
 * are enum-typed.
 */
package za.co.torbeto.phoenix.common.external.pojo;

import za.co.torbeto.phoenix.common.global.avs.dto.AvsResponse;
import za.co.torbeto.phoenix.common.global.avs.enums.AvsResponseCode;
import za.co.torbeto.phoenix.common.global.avs.enums.ResponseStatus;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

public class BzAvsResponse extends StandardResponse {

    /**
     * Fixes the serialized form's identity. Changing it makes previously serialized instances fail
     * to deserialize.
     */
    private static final long serialVersionUID = -2738120371724998731L;
    /**
     * These flag and match fields are kept as the Strings received and are never parsed into
     * booleans, so they hold whatever values the source sent.
     */
    private String debitsAllowed;
    private String creditsAllowed;
    private String olderThanThreeMonths;
    /**
     * Stored as an enum, unlike the source AvsResponse, whose raw code is converted in the copy
     * constructor.
     */
    private AvsResponseCode responseCode;
    private String accountFound;
    private String accountOpen;
    private String accountTypeMatch;
    private String privateIdentificationMatch;
    private String organisationIdentificationMatch;
    private String trustIdentificationMatch;
    private String initialsMatch;
    private String nameMatch;
    private String phoneMatch;
    private String emailMatch;
    private ResponseStatus responseStatus;
    private String responseDesc;

    /**
     * The setters do no validation and serve instances built with the no-arg constructor.
     */
    public void setAccountFound(String accountFound) {
        this.accountFound = accountFound;
    }

    public void setAccountOpen(String accountOpen) {
        this.accountOpen = accountOpen;
    }

    public void setAccountTypeMatch(String accountTypeMatch) {
        this.accountTypeMatch = accountTypeMatch;
    }

    public void setCreditsAllowed(String creditsAllowed) {
        this.creditsAllowed = creditsAllowed;
    }

    public void setDebitsAllowed(String debitsAllowed) {
        this.debitsAllowed = debitsAllowed;
    }

    public void setEmailMatch(String emailMatch) {
        this.emailMatch = emailMatch;
    }

    public void setInitialsMatch(String initialsMatch) {
        this.initialsMatch = initialsMatch;
    }

    public void setNameMatch(String nameMatch) {
        this.nameMatch = nameMatch;
    }

    public void setOlderThanThreeMonths(String olderThanThreeMonths) {
        this.olderThanThreeMonths = olderThanThreeMonths;
    }

    public void setOrganisationIdentificationMatch(String organisationIdentificationMatch) {
        this.organisationIdentificationMatch = organisationIdentificationMatch;
    }

    public void setPhoneMatch(String phoneMatch) {
        this.phoneMatch = phoneMatch;
    }

    public void setPrivateIdentificationMatch(String privateIdentificationMatch) {
        this.privateIdentificationMatch = privateIdentificationMatch;
    }

    public void setResponseCode(AvsResponseCode responseCode) {
        this.responseCode = responseCode;
    }

    public void setResponseDesc(String responseDesc) {
        this.responseDesc = responseDesc;
    }

    public void setResponseStatus(ResponseStatus responseStatus) {
        this.responseStatus = responseStatus;
    }

    public void setTrustIdentificationMatch(String trustIdentificationMatch) {
        this.trustIdentificationMatch = trustIdentificationMatch;
    }

    /**
     * Leaves every field declared here null until the setters are called.
     */
    public BzAvsResponse() {
    }

    /**
     * All parameters except responseCode and responseStatus are Strings, so swapping two String
     * arguments still compiles but silently puts values in the wrong fields.
     */
    public BzAvsResponse(String debitsAllowed, String creditsAllowed, String olderThanThreeMonths, AvsResponseCode responseCode, String accountFound, String accountOpen, String accountTypeMatch, String privateIdentificationMatch, String organisationIdentificationMatch, String trustIdentificationMatch, String initialsMatch, String nameMatch, String phoneMatch, String emailMatch, ResponseStatus responseStatus, String responseDesc) {
        this.debitsAllowed = debitsAllowed;
        this.creditsAllowed = creditsAllowed;
        this.olderThanThreeMonths = olderThanThreeMonths;
        this.responseCode = responseCode;
        this.accountFound = accountFound;
        this.accountOpen = accountOpen;
        this.accountTypeMatch = accountTypeMatch;
        this.privateIdentificationMatch = privateIdentificationMatch;
        this.organisationIdentificationMatch = organisationIdentificationMatch;
        this.trustIdentificationMatch = trustIdentificationMatch;
        this.initialsMatch = initialsMatch;
        this.nameMatch = nameMatch;
        this.phoneMatch = phoneMatch;
        this.emailMatch = emailMatch;
        this.responseStatus = responseStatus;
        this.responseDesc = responseDesc;
    }

    /**
     * Builds the text through the getters and prefixes super.toString(). Every match result is
     * included, and a new field appears here only if it is added by hand.
     */
    @Override
    public String toString() {
        return "BzAvsResponse(super=" + super.toString() + ", debitsAllowed=" + this.getDebitsAllowed() + ", creditsAllowed=" + this.getCreditsAllowed() + ", olderThanThreeMonths=" + this.getOlderThanThreeMonths() + ", responseCode=" + this.getResponseCode() + ", accountFound=" + this.getAccountFound() + ", accountOpen=" + this.getAccountOpen() + ", accountTypeMatch=" + this.getAccountTypeMatch() + ", privateIdentificationMatch=" + this.getPrivateIdentificationMatch() + ", organisationIdentificationMatch=" + this.getOrganisationIdentificationMatch() + ", trustIdentificationMatch=" + this.getTrustIdentificationMatch() + ", initialsMatch=" + this.getInitialsMatch() + ", nameMatch=" + this.getNameMatch() + ", phoneMatch=" + this.getPhoneMatch() + ", emailMatch=" + this.getEmailMatch() + ", responseStatus=" + this.getResponseStatus() + ", responseDesc=" + this.getResponseDesc() + ")";
    }

    public String getDebitsAllowed() {
        return this.debitsAllowed;
    }

    public String getCreditsAllowed() {
        return this.creditsAllowed;
    }

    public String getOlderThanThreeMonths() {
        return this.olderThanThreeMonths;
    }

    public AvsResponseCode getResponseCode() {
        return this.responseCode;
    }

    public String getAccountFound() {
        return this.accountFound;
    }

    public String getAccountOpen() {
        return this.accountOpen;
    }

    public String getAccountTypeMatch() {
        return this.accountTypeMatch;
    }

    public String getPrivateIdentificationMatch() {
        return this.privateIdentificationMatch;
    }

    public String getOrganisationIdentificationMatch() {
        return this.organisationIdentificationMatch;
    }

    public String getTrustIdentificationMatch() {
        return this.trustIdentificationMatch;
    }

    public String getInitialsMatch() {
        return this.initialsMatch;
    }

    public String getNameMatch() {
        return this.nameMatch;
    }

    public String getPhoneMatch() {
        return this.phoneMatch;
    }

    public String getEmailMatch() {
        return this.emailMatch;
    }

    public ResponseStatus getResponseStatus() {
        return this.responseStatus;
    }

    public String getResponseDesc() {
        return this.responseDesc;
    }

    /**
     * Error path: only the inherited error code and messages are set, and every AVS field stays
     * null.
     */
    public BzAvsResponse(ErrorCode errorCode, String errorMessage, String errorMessageDescription) {
        super(errorCode, errorMessage, errorMessageDescription);
    }

    /**
     * Copies field by field from avsResponse, so a null argument throws NullPointerException at
     * the first getter.
     */
    public BzAvsResponse(AvsResponse avsResponse) {
        this.debitsAllowed = avsResponse.getDebitsAllowed();
        this.creditsAllowed = avsResponse.getCreditsAllowed();
        this.olderThanThreeMonths = avsResponse.getOlderThanThreeMonths();
        // The raw code from the source is mapped through ofCode. What an unknown code yields
        // depends on ofCode.
        this.responseCode = AvsResponseCode.ofCode(avsResponse.getResponseCode());
        this.accountFound = avsResponse.getAccountFound();
        this.accountOpen = avsResponse.getAccountOpen();
        this.accountTypeMatch = avsResponse.getAccountTypeMatch();
        this.privateIdentificationMatch = avsResponse.getPrivateIdentificationMatch();
        this.organisationIdentificationMatch = avsResponse.getOrganisationIdentificationMatch();
        this.trustIdentificationMatch = avsResponse.getTrustIdentificationMatch();
        this.initialsMatch = avsResponse.getInitialsMatch();
        this.nameMatch = avsResponse.getNameMatch();
        this.phoneMatch = avsResponse.getPhoneMatch();
        this.emailMatch = avsResponse.getEmailMatch();
        this.responseStatus = avsResponse.getResponseStatus();
        this.responseDesc = avsResponse.getResponseDesc();
        // Carries the source's trace id onto this response.
        super.setTraceId(avsResponse.getTraceId());
        // SUCCESS is set whatever responseStatus and responseCode hold, so callers must inspect
        // those fields to learn the verification outcome.
        super.setErrorCode(ErrorCode.SUCCESS);
    }
}

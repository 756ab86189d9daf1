/*
 * Collects the inputs for an account verification check: branch and account number, private,
 * organisation and trust identification, contact details and three check flags. It then maps them
 * onto an AvsRequest builder. Lombok generates getters, setters and a toString that includes the
 * parent's fields.
 */
package za.co.torbeto.phoenix.common.external.pojo.avs;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import za.co.torbeto.phoenix.common.global.avs.dto.AvsRequest;
import za.co.torbeto.phoenix.common.global.avs.enums.AvsAccountType;
import za.co.torbeto.phoenix.common.global.avs.enums.PrivateIdentificationType;
import za.co.torbeto.phoenix.common.global.general.dto.StandardRequest;

/**
 * Encapsulates the request for bz avs
 */
@ToString(callSuper = true)
@Getter
@Setter
public class BzAvsRequest extends StandardRequest {

    /**
     * Fixed serial version, so serialized forms stay compatible for as long as this value is
     * unchanged.
     */
    private static final long serialVersionUID = -1861593017610911335L;
    
    private String branch;
    private String accountNumber;
    private String privateIdentification;
    private PrivateIdentificationType privateIdentificationType;
    private String organisationIdentification;
    private String trustIdentification;


    private AvsAccountType accountType;
    private String phoneNumber;
    private String emailAddress;
    private String initials;
    private String name;
    /**
     * Boxed Booleans, so each flag can be null to mean not set; the values are handed to the
     * builder unchanged.
     */
    private Boolean checkDebitsAllowed;
    private Boolean checkCreditsAllowed;
    private Boolean checkOlderThanThreeMonths;

    public BzAvsRequest() {
    }

    /**
     * Takes every field of this class in declaration order; inherited StandardRequest fields such
     * as the trace id are not set here and keep what the parent's no-arg constructor gives them.
     */
    public BzAvsRequest(String branch, String accountNumber, String privateIdentification, PrivateIdentificationType privateIdentificationType, String organisationIdentification, String trustIdentification, AvsAccountType accountType, String phoneNumber, String emailAddress, String initials, String name, Boolean checkDebitsAllowed, Boolean checkCreditsAllowed, Boolean checkOlderThanThreeMonths) {
        this.branch = branch;
        this.accountNumber = accountNumber;
        this.privateIdentification = privateIdentification;
        this.privateIdentificationType = privateIdentificationType;
        this.organisationIdentification = organisationIdentification;
        this.trustIdentification = trustIdentification;
        this.accountType = accountType;
        this.phoneNumber = phoneNumber;
        this.emailAddress = emailAddress;
        this.initials = initials;
        this.name = name;
        this.checkDebitsAllowed = checkDebitsAllowed;
        this.checkCreditsAllowed = checkCreditsAllowed;
        this.checkOlderThanThreeMonths = checkOlderThanThreeMonths;
    }

    /**
     * Returns the builder rather than a built AvsRequest, so callers can add fields before
     * building. Branch maps to branchIdentification, accountNumber to account, and the inherited
     * trace id to reference, so the trace id must be set before this call to reach the request.
     */
    public AvsRequest.AvsRequestBuilder toAvsRequest() {
        return AvsRequest.builder()
                .branchIdentification(this.branch)
                .privateIdentification(this.privateIdentification)
                .privateIdentificationType(this.privateIdentificationType)
                .organisationIdentification(this.organisationIdentification)
                .trustIdentification(this.trustIdentification)
                .checkCreditsAllowed(this.checkCreditsAllowed)
                .checkDebitsAllowed(this.checkDebitsAllowed)
                .checkOlderThanThreeMonths(this.checkOlderThanThreeMonths)
                .account(this.accountNumber)
                .accountType(this.accountType)
                .emailAddress(this.emailAddress)
                .initials(this.initials)
                .reference(this.getTraceId())
                .name(this.name)
                .phoneNumber(this.phoneNumber);
    }
}

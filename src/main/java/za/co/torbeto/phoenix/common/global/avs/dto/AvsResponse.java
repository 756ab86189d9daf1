/*
 * Builds the answer to an account verification request. The constructor takes the original request
 * and the per-check results from AvsTokenResponses, and copies each result into a string field. It
 * then reverses the two agents and stamps the creation time. Jackson reads and writes the fields
 * under snake_case names. The two ConversationResponse methods route the object to the AVS group
 * and use its reference as the trace id.
 */
package za.co.torbeto.phoenix.common.global.avs.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import za.co.torbeto.phoenix.common.global.avs.enums.AvsIdentificationType;
import za.co.torbeto.phoenix.common.global.avs.enums.ResponseStatus;
import za.co.torbeto.phoenix.common.global.conversation.dto.ConversationResponse;
import za.co.torbeto.phoenix.common.global.conversation.enums.ConversationGroup;

@Getter
@Setter
@ToString(callSuper = true)
@NoArgsConstructor
@Builder(builderClassName = "AvsResponseBuilder")
@AllArgsConstructor
public class AvsResponse extends AvsDto implements ConversationResponse
{


    @JsonProperty("debits_allowed")
    private String debitsAllowed;

    @JsonProperty("credits_allowed")
    private String creditsAllowed;

    @JsonProperty("older_than_three_months")
    private String olderThanThreeMonths;

    @JsonProperty("response_code")
    private String responseCode;

    @JsonProperty("account_found")
    private String accountFound;

    @JsonProperty("account_open")
    private String accountOpen;

    @JsonProperty("account_type_match")
    private String accountTypeMatch;

    @JsonProperty("private_identification_match")
    private String privateIdentificationMatch;

    @JsonProperty("organisation_identification_match")
    private String organisationIdentificationMatch;

    @JsonProperty("trust_identification_match")
    private String trustIdentificationMatch;

    @JsonProperty("initials_match")
    private String initialsMatch;

    @JsonProperty("name_match")
    private String nameMatch;

    /**
     * Held as phoneMatch in code but read and written as mobile_match in JSON.
     */
    @JsonProperty("mobile_match")
    private String phoneMatch;

    @JsonProperty("email_match")
    private String emailMatch;

    @JsonProperty("response_status")
    private ResponseStatus responseStatus;

    @JsonProperty("response_desc")
    private String responseDesc;

    /**
     * super(request) runs first, as Java requires, so whatever identification type the superclass
     * takes from the request is already there when setIdentificationMatch reads it.
     */
    public AvsResponse(AvsRequest request, AvsTokenResponses responses){
        super(request);
        this.accountFound = responses.getAccountFound();
        this.accountTypeMatch = responses.getAccountTypeMatch();
        this.accountOpen = responses.getAccountOpen();
        this.debitsAllowed = responses.getDebitsAllowed();
        this.creditsAllowed = responses.getCreditsAllowed();
        this.emailMatch = responses.getEmailMatch();
        this.phoneMatch = responses.getPhoneMatch();
        this.nameMatch = responses.getNameMatch();
        this.initialsMatch = responses.getInitialsMatch();
        this.olderThanThreeMonths = responses.getOlderThanThreeMonths();
        this.setIdentificationMatch(responses.getIdentificationMatch());
        // the response travels back, so the agents of the request swap roles
        super.setInstructingAgent(request.getInstructedAgent());
        super.setInstructedAgent(request.getInstructingAgent());
        // Set to the moment this response is built, overwriting any creation time the superclass
        // set.
        super.setCreationDateTime(LocalDateTime.now());

    }

    /**
     * Puts the single identification result into one of three fields, chosen by the inherited
     * identification type. For ORGANISATION, only organisationIdentificationMatch is set and the
     * other two stay null. Any other type, or null, leaves all three unset.
     */
    private void setIdentificationMatch(String idNumberMatch){
        final var identificationType = super.getIdentificationType();
        if (identificationType == AvsIdentificationType.PRIVATE)
            this.privateIdentificationMatch = idNumberMatch;
        if (identificationType == AvsIdentificationType.ORGANISATION)
            this.organisationIdentificationMatch = idNumberMatch;
        if (identificationType == AvsIdentificationType.TRUST)
            this.trustIdentificationMatch = idNumberMatch;

    }

	/**
	 * JsonIgnore on both interface methods keeps these derived values out of the serialized body.
	 */
	@Override
	@JsonIgnore
	public ConversationGroup getConversationGroup() {
		return ConversationGroup.AVS;
	}
	
	@Override
	@JsonIgnore
	public String getTraceId() {
		// The trace id is the inherited reference, so this response shares its trace id with
		// anything carrying the same reference.
		return this.getReference();
	}

	private static final long serialVersionUID = -1732426848185516473L;
}

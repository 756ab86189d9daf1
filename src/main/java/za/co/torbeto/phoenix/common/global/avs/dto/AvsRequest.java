/*
 * Extends the verification bean with three optional check flags and makes it a conversation
 * request grouped under AVS and traced by its reference. Lombok's builder goes through the
 * all-argument constructor, which hands the shared fields to the parent in the parent's field
 * order. extractAvsTokenValues() turns a populated request into the token values object, choosing
 * one identification number by the same precedence the parent uses.
 */
package za.co.torbeto.phoenix.common.global.avs.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.LocalDateTime;

import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import org.apache.commons.lang3.ObjectUtils;

import za.co.torbeto.phoenix.common.global.avs.enums.AvsAccountType;
import za.co.torbeto.phoenix.common.global.avs.enums.PrivateIdentificationType;
import za.co.torbeto.phoenix.common.global.conversation.dto.ConversationRequest;
import za.co.torbeto.phoenix.common.global.conversation.enums.ConversationGroup;

/**
 * No equals is generated here, so the parent's uetr-only equality applies: two requests with the
 * same uetr but different check flags are equal. toString does include the parent's fields.
 */
@Getter
@Setter
@ToString(callSuper = true)
@NoArgsConstructor
public class AvsRequest extends AvsDto implements ConversationRequest {

    /**
     * These are boxed flags, so each may be null, and a null passes unchanged into the token
     * values.
     */
    @JsonProperty("check_debits_allowed")
    private Boolean checkDebitsAllowed;

    @JsonProperty("check_credits_allowed")
    private Boolean checkCreditsAllowed;

    @JsonProperty("check_older_than_three_months")
    private Boolean checkOlderThanThreeMonths;

    @Builder
    public AvsRequest(String instructingAgent, String uetr, String reference, LocalDateTime creationDateTime,
            String privateIdentification, PrivateIdentificationType privateIdentificationType,
            String organisationIdentification, String trustIdentification, String creditorAgent,
            String branchIdentification, String account, AvsAccountType accountType, String phoneNumber,
            String emailAddress, String initials, String name, String instructedAgent, String debtorAgent,
            Boolean checkDebitsAllowed, Boolean checkCreditsAllowed, Boolean checkOlderThanThreeMonths) {
        super(instructingAgent, uetr, reference, creationDateTime, privateIdentification, privateIdentificationType,
                organisationIdentification, trustIdentification, creditorAgent, branchIdentification, account,
                accountType, phoneNumber, emailAddress, initials, name, instructedAgent, debtorAgent);
        this.checkDebitsAllowed = checkDebitsAllowed;
        this.checkCreditsAllowed = checkCreditsAllowed;
        this.checkOlderThanThreeMonths = checkOlderThanThreeMonths;
    }

    public AvsTokenValues extractAvsTokenValues() {
        // Returns the first non-null id, so organisation "123" and trust "456" with no private id
        // yield "123". The result is null if all three are null.
        String identificationNumber = ObjectUtils.firstNonNull(
                this.getPrivateIdentification(),
                this.getOrganisationIdentification(),
                this.getTrustIdentification()
        );

        return new AvsTokenValues(
                this.getAccount(),
                this.getAccountType(),
                identificationNumber,
                this.getPhoneNumber(),
                this.getEmailAddress(),
                this.getInitials(),
                this.getName(),
                this.checkDebitsAllowed,
                this.checkCreditsAllowed,
                this.checkOlderThanThreeMonths
        );
    }

    @Override
    @JsonIgnore
    public ConversationGroup getConversationGroup() {
        return ConversationGroup.AVS;
    }

    /**
     * Reuses the reference as the trace id, so the trace id is null whenever reference is unset.
     */
    @Override
    @JsonIgnore
    public String getTraceId() {
        return this.getReference();
    }
}

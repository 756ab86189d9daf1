/*
 * Models an account verification message as a JSON bean: Jackson maps each snake_case property
 * onto a field, Lombok supplies accessors and constructors, and equality and hash code depend on
 * the uetr alone. An AvsRequest can be copied in through the dedicated constructor. valid() then
 * decides whether every required field is filled and an identification is present.
 * getIdentificationType() picks which of the three identification fields counts, and valid()
 * relies on it for that check.
 */
package za.co.torbeto.phoenix.common.global.avs.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateTimeDeserializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateTimeSerializer;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import za.co.torbeto.phoenix.common.global.avs.enums.AvsAccountType;
import za.co.torbeto.phoenix.common.global.avs.enums.AvsIdentificationType;
import za.co.torbeto.phoenix.common.global.avs.enums.PrivateIdentificationType;
import za.co.torbeto.phoenix.common.global.util.DateUtil;
import za.co.torbeto.phoenix.common.global.util.StringUtil;

@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@NoArgsConstructor
@AllArgsConstructor
public class AvsDto {

    /**
     * The generated all-args constructor takes fields in this declaration order, and AvsRequest's
     * builder constructor passes its arguments positionally in the same order, so moving a field
     * here can silently swap values of the same type.
     */
    @JsonProperty("instructing_agent")
    private String instructingAgent;

    // Equality is based on the UETR only
    @EqualsAndHashCode.Include
    @JsonProperty("uetr")
    private String uetr;

    @JsonProperty("reference")
    private String reference;

    /**
     * Naming the jsr310 serializer and deserializer directly lets this field convert even when the
     * mapper has no Java time module registered.
     */
    @JsonProperty("creation_date_time")
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    @JsonSerialize(using = LocalDateTimeSerializer.class)
    private LocalDateTime creationDateTime;

    @JsonProperty("private_identification")
    private String privateIdentification;

    @JsonProperty("private_identification_type")
    private PrivateIdentificationType privateIdentificationType;

    @JsonProperty("organisation_identification")
    private String organisationIdentification;

    @JsonProperty("trust_identification")
    private String trustIdentification;

    @JsonProperty("creditor_agent")
    private String creditorAgent;

    @JsonProperty("branch_identification")
    private String branchIdentification;

    @JsonProperty("account")
    private String account;

    @JsonProperty("account_type")
    private AvsAccountType accountType;

    @JsonProperty("mobile_no")
    private String phoneNumber;

    @JsonProperty("email_address")
    private String emailAddress;

    @JsonProperty("initials")
    private String initials;

    @JsonProperty("name")
    private String name;

    @JsonProperty("instructed_agent")
    private String instructedAgent;

    @JsonProperty("debtor_agent")
    private String debtorAgent;

    /**
     * Copies every field except instructingAgent, creationDateTime and instructedAgent, which stay
     * null until set, so valid() returns false for the copy until all three are filled.
     */
    public AvsDto(AvsRequest request) {
        this.uetr = request.getUetr();
        this.reference = request.getReference();
        this.privateIdentification = request.getPrivateIdentification();
        this.privateIdentificationType = request.getPrivateIdentificationType();
        this.organisationIdentification = request.getOrganisationIdentification();
        this.trustIdentification = request.getTrustIdentification();
        this.creditorAgent = request.getCreditorAgent();
        this.branchIdentification = request.getBranchIdentification();
        this.account = request.getAccount();
        this.accountType = request.getAccountType();
        this.phoneNumber = request.getPhoneNumber();
        this.emailAddress = request.getEmailAddress();
        this.initials = request.getInitials();
        this.name = request.getName();
        this.debtorAgent = request.getDebtorAgent();
    }

    /**
     * Stops at the first failing check. Strings must be non-null and non-empty, but the
     * identification step only needs one non-null id, so an empty privateIdentification still
     * passes that step.
     */
    public boolean valid() {
        return StringUtil.notNullOrEmpty(this.uetr)
            && StringUtil.notNullOrEmpty(this.name)
            && StringUtil.notNullOrEmpty(this.reference)
            && DateUtil.isPastDate(this.creationDateTime)
            && StringUtil.notNullOrEmpty(this.instructingAgent)
            && StringUtil.notNullOrEmpty(this.instructedAgent)
            && identificationIsNotEmpty()
            && StringUtil.notNullOrEmpty(this.branchIdentification)
            && StringUtil.notNullOrEmpty(this.account)
            ? true : false;
    }

    private boolean identificationIsNotEmpty() {
        return getIdentificationType() != null;
    }

    /**
     * The order of the checks sets precedence: with privateIdentification and trustIdentification
     * both set, the result is PRIVATE. Only null counts as absent, and null is returned when all
     * three are null. JsonIgnore keeps this getter out of the JSON.
     */
    @JsonIgnore
    protected AvsIdentificationType getIdentificationType() {
        if (this.privateIdentification != null) {
            return AvsIdentificationType.PRIVATE;
        } else if (this.organisationIdentification != null) {
            return AvsIdentificationType.ORGANISATION;
        } else if (this.trustIdentification != null) {
            return AvsIdentificationType.TRUST;
        } 
        return null;
    }
}

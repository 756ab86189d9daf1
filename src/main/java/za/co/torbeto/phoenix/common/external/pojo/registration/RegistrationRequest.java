/*
 * Gathers the registration fields in one mutable object, grouped as phone and PIN, identity,
 * recovery contact, tax and income, savings goal, and then address, card and documents. Lombok
 * generates the accessors and a no-argument constructor. Its equals, hashCode and toString take in
 * the GenericUserRequest fields too, so toString prints the password field along with the rest.
 */
package za.co.torbeto.phoenix.common.external.pojo.registration;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import za.co.torbeto.phoenix.common.external.enums.ResidentialOwnership;
import za.co.torbeto.phoenix.common.global.account.dto.Address;
import za.co.torbeto.phoenix.common.global.card.dto.Card;
import za.co.torbeto.phoenix.common.global.user.dto.GenericUserRequest;

/**
 * Everything a new customer enters while registering: identity, contact and recovery details,
 * tax, income and wealth sources, savings goal, residential address, the first card and the
 * identity documents. password is the encrypted PIN.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class RegistrationRequest extends GenericUserRequest {

    private String phoneCountryCode;
    private String phoneNumber;
    private String password;
    /**
     * A primitive that starts false unless it is set.
     */
    private boolean thirdPartyOverride;

    private String title;
    private String nickName;
    private String firstName;
    private String middleNames;
    private String lastName;
    private String idNumber;
    private String passportNumber;
    private String nationality;
    private String maritalStatus;
    private String email;

    private String recoveryEmail;
    private String recoveryPhoneCountryCode;
    private String recoveryPhone;

    private String taxNumber;
    private String taxAdditionalCountry;
    private String taxAdditionalCountryRefNumber;
    private String incomeSource;
    private String sourceOfWealth;

    private String savingsGoal;
    /**
     * A primitive double that reads 0.0 when no amount is set, the same as an entered amount of
     * zero.
     */
    private double savingsGoalAmount;

    private Address address;
    private ResidentialOwnership residentialOwnerStatus;
    private Card card;
    /**
     * Starts null, not empty, until a list is set.
     */
    private List<RegistrationDocuments> registrationDocuments;
}

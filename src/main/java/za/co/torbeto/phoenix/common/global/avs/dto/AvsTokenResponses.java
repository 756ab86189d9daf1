/*
 * Carries the per-attribute results of an AVS verification as eleven immutable strings, built
 * either field by field or from a map keyed by AvsFieldName. Lombok generates getters, toString
 * and equals/hashCode over all eleven fields, so two instances with the same strings compare
 * equal.
 */
package za.co.torbeto.phoenix.common.global.avs.dto;

import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import za.co.torbeto.phoenix.common.global.avs.enums.AvsFieldName;

@Getter
@ToString
@EqualsAndHashCode
public class AvsTokenResponses {

    private final String debitsAllowed;
    private final String creditsAllowed;
    private final String olderThanThreeMonths;
    private final String accountFound;
    private final String accountOpen;
    private final String accountTypeMatch;
    private final String identificationMatch;
    private final String initialsMatch;
    private final String nameMatch;
    private final String phoneMatch;
    private final String emailMatch;

    public AvsTokenResponses(String debitsAllowed, String creditsAllowed, String olderThanThreeMonths, String accountFound, String accountOpen, String accountTypeMatch, String identificationMatch, String initialsMatch, String nameMatch, String phoneMatch, String emailMatch) {
        this.debitsAllowed = debitsAllowed;
        this.creditsAllowed = creditsAllowed;
        this.olderThanThreeMonths = olderThanThreeMonths;
        this.accountFound = accountFound;
        this.accountOpen = accountOpen;
        this.accountTypeMatch = accountTypeMatch;
        this.identificationMatch = identificationMatch;
        this.initialsMatch = initialsMatch;
        this.nameMatch = nameMatch;
        this.phoneMatch = phoneMatch;
        this.emailMatch = emailMatch;
    }


    /**
     * Each field takes the map value for its key, and an absent key leaves that field null. Some
     * keys and fields differ in name: ACCOUNT_NUMBER fills accountFound, ACCOUNT_AGE fills
     * olderThanThreeMonths and PHONE_NUMBER fills phoneMatch. A map holding only {NAME: "Y"} gives
     * nameMatch "Y" and nulls everywhere else.
     */
    public AvsTokenResponses(Map<AvsFieldName, String> fieldResponses) {
        this.debitsAllowed = fieldResponses.get(AvsFieldName.ACCEPTS_DEBITS);
        this.creditsAllowed = fieldResponses.get(AvsFieldName.ACCEPTS_CREDITS);
        this.olderThanThreeMonths = fieldResponses.get(AvsFieldName.ACCOUNT_AGE);
        this.accountFound = fieldResponses.get(AvsFieldName.ACCOUNT_NUMBER);
        this.nameMatch = fieldResponses.get(AvsFieldName.NAME);
        this.initialsMatch = fieldResponses.get(AvsFieldName.INITIALS);
        this.accountOpen = fieldResponses.get(AvsFieldName.ACCOUNT_OPEN);
        this.accountTypeMatch = fieldResponses.get(AvsFieldName.ACCOUNT_TYPE);
        this.emailMatch = fieldResponses.get(AvsFieldName.EMAIL_ADDRESS);
        this.phoneMatch = fieldResponses.get(AvsFieldName.PHONE_NUMBER);
        this.identificationMatch = fieldResponses.get(AvsFieldName.IDENTITY_NUMBER);
    }

}

/*
 * Names the fields an AVS check can verify, each paired with a camel-case friendlyName, and serves
 * as the key type of the result map that AvsTokenResponses reads.
 */
package za.co.torbeto.phoenix.common.global.avs.enums;

import lombok.Getter;

@Getter
public enum AvsFieldName {

    ACCOUNT_NUMBER("accountNumber"),
    ACCOUNT_OPEN("accountOpen"),
    ACCOUNT_TYPE("accountType"),
    IDENTITY_NUMBER("identityNumber"),
    INITIALS("initials"),
    NAME("name"),
    ACCEPTS_DEBITS("acceptsDebits"),
    ACCEPTS_CREDITS("acceptsCredits"),
    ACCOUNT_AGE("accountAge"),
    EMAIL_ADDRESS("emailAddress"),
    /**
     * The friendlyName here is "cellNumber", which does not follow from the constant's name.
     */
    PHONE_NUMBER("cellNumber");

    private final String friendlyName;
    AvsFieldName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

}

package za.co.torbeto.phoenix.common.external.exception;

import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

/**
 * Exception thrown when trying to set an official for a mandated Business
 * account, or an owner for an Individual account, as the relationship banker
 */
public class MandatedOfficialOrIndividualOwnerCannotBeRelationshipBankerException extends RuntimeException {


    /**
     * Every instance reports this same code, whichever constructor built it.
     */
    private static final ErrorCode ERROR_CODE = ErrorCode.MANDATED_OFFICIAL_OR_INDIVIDUAL_OWNER_CANNOT_BE_RB;

    public MandatedOfficialOrIndividualOwnerCannotBeRelationshipBankerException(String message) {
        super(message);
    }

    public MandatedOfficialOrIndividualOwnerCannotBeRelationshipBankerException(final String industryIdNumber,
                                                                                final String phoneNumber) {
        // Null arguments show as "null" in the message rather than failing.
        this(String.format("User %s with phone number %s cannot be a relationship banker",
                industryIdNumber, phoneNumber));
    }

    public ErrorCode getErrorCode() {
        return ERROR_CODE;
    }

}

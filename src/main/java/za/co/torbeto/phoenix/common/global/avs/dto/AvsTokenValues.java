/*
 * Holds the inputs of an AVS request: the account, its type, the holder's identifying details, and
 * three flags choosing the extra checks to run. All fields are final and set only by the
 * constructor.
 */
package za.co.torbeto.phoenix.common.global.avs.dto;

import lombok.Getter;
import za.co.torbeto.phoenix.common.global.avs.enums.AvsAccountType;

@Getter
public class AvsTokenValues {

    private final String account;
    private final AvsAccountType accountType;
    private final String idNumber;
    private final String phoneNumber;
    private final String emailAddress;
    private final String initials;
    private final String name;
    /**
     * Boolean wrappers rather than primitives, so each flag can be null as well as true or false.
     */
    private final Boolean checkDebitsAllowed;
    private final Boolean checkCreditsAllowed;
    private final Boolean checkOlderThanThreeMonths;

    public AvsTokenValues(String account, AvsAccountType accountType, String idNumber, String phoneNumber, String emailAddress, String initials, String name, Boolean checkDebitsAllowed, Boolean checkCreditsAllowed, Boolean checkOlderThanThreeMonths) {
        this.account = account;
        this.accountType = accountType;
        this.idNumber = idNumber;
        this.phoneNumber = phoneNumber;
        this.emailAddress = emailAddress;
        this.initials = initials;
        this.name = name;
        this.checkDebitsAllowed = checkDebitsAllowed;
        this.checkCreditsAllowed = checkCreditsAllowed;
        this.checkOlderThanThreeMonths = checkOlderThanThreeMonths;
    }
}

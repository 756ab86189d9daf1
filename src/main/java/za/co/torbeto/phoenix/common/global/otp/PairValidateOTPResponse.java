/*
 * The response to a pairing OTP check, adding a list of paired users plus customer and user ids to
 * the StandardResponse result fields. Constructors set only the list and, optionally, an error
 * code and message. The ids are filled afterwards through setters.
 */
package za.co.torbeto.phoenix.common.global.otp;

import java.util.List;

import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

public class PairValidateOTPResponse extends StandardResponse {

    /**
     * Boxed Longs, so the ids stay null until set, unlike a primitive default of 0.
     */
    private Long customerId;
    private Long userId;
    /**
     * Has package visibility, so other classes in this package can read or replace the list
     * without the accessors.
     */
    List<PairedUser> pairedUsers;

    public PairValidateOTPResponse(List<PairedUser> pairedUsers) {
        this.pairedUsers = pairedUsers;
    }

    public PairValidateOTPResponse(ErrorCode errorCode, String errorMessage, List<PairedUser> pairedUsers) {
        super(errorCode, errorMessage);
        this.pairedUsers = pairedUsers;
    }

    public PairValidateOTPResponse(){}
    public PairValidateOTPResponse(ErrorCode errorCode){
        super(errorCode);
    }

    public List<PairedUser> getPairedUsers() {
        return pairedUsers;
    }
    public void setPairedUsers(List<PairedUser> pairedUsers) {
        this.pairedUsers = pairedUsers;
    }
    public Long getUserId() {
        return userId;
    }
    public void setUserId(Long userId) {
        this.userId = userId;
    }
    public Long getCustomerId() {
        return customerId;
    }
    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    /**
     * Prints only this class's three fields and does not call the inherited toString, so error
     * code and message are left out.
     */
    @Override
    public String toString() {
        return "PairValidateOTPResponse{" +
                "pairedUsers=" + pairedUsers +
                ", userId=" + userId +
                ", customerId=" + customerId +
                '}';
    }
}

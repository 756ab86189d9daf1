/*
 * Wraps a CustomerProfile in a StandardResponse. The error constructors pass the code, and the
 * message if given, to the superclass and leave the profile null. The profile constructor sets
 * only the profile, relying on the superclass's no-argument constructor for the inherited fields.
 */
package za.co.torbeto.phoenix.common.global.customerprofile.dto;

import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

/**
 * The purpose of this Class is to hold a particular users Customer Profile.
 * 
 */
public class CustomerProfileResponse extends StandardResponse {

    private CustomerProfile customerProfile;
    
	public CustomerProfileResponse(ErrorCode code) {
		super(code);
	}
    
    public CustomerProfileResponse(ErrorCode code, String message) {
        super(code, message);
    }
    
    public CustomerProfileResponse(CustomerProfile profile) {
        customerProfile = profile;
    }
    
    public CustomerProfileResponse() {}

	public CustomerProfile getCustomerProfile() {
		return customerProfile;
	}

	public void setCustomerProfile(CustomerProfile customerProfile) {
		this.customerProfile = customerProfile;
	}

}

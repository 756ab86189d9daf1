/*
 * Returns the owners list and business type after an owner update, together with a changesSaved
 * flag and a free-text change value, on top of StandardResponse's error fields. changesSaved is
 * false after every constructor except the four-argument one, which takes it from the caller.
 */
package za.co.torbeto.phoenix.common.global.business.dto;

import java.util.List;

import za.co.torbeto.phoenix.common.global.customer.enums.BusinessType;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

public class OwnerUpdateResponse extends StandardResponse {

    private static final long serialVersionUID = 3282663493113487122L;
    private List<OwnerRoleAndStatus> owners;
    private BusinessType businessType;
    private boolean changesSaved;

    public void setBusinessType(BusinessType businessType) {
        this.businessType = businessType;
    }

    /**
     * Writes the change field declared further down. It stays null unless this setter or the
     * four-argument constructor sets it.
     */
    public void setChange(String change) {
        this.change = change;
    }

    public void setChangesSaved(boolean changesSaved) {
        this.changesSaved = changesSaved;
    }

    public void setOwners(List<OwnerRoleAndStatus> owners) {
        this.owners = owners;
    }

    private String change;

    /**
     * This is the only constructor that sets changesSaved and change from arguments. It relies on
     * StandardResponse's no-arg constructor for the error fields.
     */
    public OwnerUpdateResponse(List<OwnerRoleAndStatus> owners, BusinessType businessType, boolean changesSaved,
                               String change)
    {
        this.owners = owners;
        this.businessType = businessType;
        this.changesSaved = changesSaved;
        this.change = change;
    }
    public OwnerUpdateResponse() {
        this.changesSaved = false;
    }

    public List<OwnerRoleAndStatus> getOwners() {
        return owners;
    }

    public BusinessType getBusinessType() {
        return businessType;
    }

    public OwnerUpdateResponse(List<OwnerRoleAndStatus> owners, BusinessType businessType) {
        this.changesSaved = false;
        this.owners = owners;
        this.businessType = businessType;
    }

    /**
     * Error-only response: owners, businessType and change stay null.
     */
    public OwnerUpdateResponse(ErrorCode errorCode, String errorMessage, String developerMessage) {
        super(errorCode, errorMessage, developerMessage);
        this.changesSaved = false;
    }

    public OwnerUpdateResponse(ErrorCode errorCode, List<OwnerRoleAndStatus> owners, BusinessType businessType) {
        super(errorCode);
        this.changesSaved = false;
        this.owners = owners;
        this.businessType = businessType;
    }

    public boolean isChangesSaved() {
        return changesSaved;
    }

    public String getChange() {
        return change;
    }

    @Override
    public String toString() {
        // Appends the parent's string, so the error fields follow the owner and change details.
        return "OwnerUpdateResponse{" +
                "owners=" + owners +
                ", businessType=" + businessType +
                ", changesSaved=" + changesSaved +
                ", change='" + change + '\'' +
                "} " + super.toString();
    }
}

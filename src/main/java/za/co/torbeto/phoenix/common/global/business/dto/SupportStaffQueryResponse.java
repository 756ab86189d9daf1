/*
 * Response listing an account's support staff with their statuses and the staff role types
 * available, built on StandardResponse for the error code and message. Success paths use the list
 * constructors and error paths use the ErrorCode ones.
 */
package za.co.torbeto.phoenix.common.global.business.dto;

import java.util.List;

import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.util.CollectionsUtil;

public class SupportStaffQueryResponse extends StandardResponse
{
    private static final long serialVersionUID = -4849839279084192229L;
    
    
    
    /**
     * Null until a constructor or setter fills it; the getters hand back the stored reference
     * itself.
     */
    private List<AccountStaffAndStatus> supportStaffList;
    private List<String> availableStaffRoleTypes;
    
    public void setAvailableStaffRoleTypes(List<String> availableStaffRoleTypes) {
        this.availableStaffRoleTypes = availableStaffRoleTypes;
    }

    public void setSupportStaffList(List<AccountStaffAndStatus> supportStaffList) {
        this.supportStaffList = supportStaffList;
    }

    public SupportStaffQueryResponse(List<AccountStaffAndStatus> supportStaffList,
            List<String> availableStaffRoleTypes) {
        this.supportStaffList = supportStaffList;
        this.availableStaffRoleTypes = availableStaffRoleTypes;
    }

    public SupportStaffQueryResponse() {
    }

    public List<AccountStaffAndStatus> getSupportStaffList() {
        return supportStaffList;
    }

    public List<String> getAvailableStaffRoleTypes() {
        return availableStaffRoleTypes;
    }

    /**
     * In this error form both lists stay null, so consumers should check the error code before
     * reading them.
     */
    public SupportStaffQueryResponse(ErrorCode errorCode, String message, String details) {
        super(errorCode, message, details);
    }

    /**
     * Sets the staff list but leaves availableStaffRoleTypes null.
     */
    public SupportStaffQueryResponse(ErrorCode errorCode, String message,
            List<AccountStaffAndStatus> supportStaffList) {
        super(errorCode, message);
        this.supportStaffList = supportStaffList;
    }

    
    /**
     * Prints only supportStaffList, through CollectionsUtil.toString, followed by the superclass
     * text; availableStaffRoleTypes is not shown.
     */
    @Override
    public String toString() {
        return "SupportStaffQueryResponse{" +
                "supportStaffList=" +  CollectionsUtil.toString(supportStaffList)  +
                "} " + super.toString();
    }
}

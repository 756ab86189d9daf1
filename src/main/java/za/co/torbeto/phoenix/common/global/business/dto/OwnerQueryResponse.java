/*
 * Response carrying a business's owners, with their roles and statuses, plus its business type, on
 * top of the code and message fields of StandardResponse. Success paths set the data directly,
 * while the three-argument constructor builds an error reply with no owners or type.
 */
package za.co.torbeto.phoenix.common.global.business.dto;

import java.util.List;

import za.co.torbeto.phoenix.common.global.customer.enums.BusinessType;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.util.CollectionsUtil;

public class OwnerQueryResponse extends StandardResponse {
  private static final long serialVersionUID = -8275715614953966365L;

  private List<OwnerRoleAndStatus> owners;
  private BusinessType businessType;

  public OwnerQueryResponse() {}

  public void setBusinessType(BusinessType businessType) {
    this.businessType = businessType;
  }

  public void setOwners(List<OwnerRoleAndStatus> owners) {
    this.owners = owners;
  }

  public List<OwnerRoleAndStatus> getOwners() {
    return owners;
  }

  public BusinessType getBusinessType() {
    return businessType;
  }

  /**
   * Relies on StandardResponse's no-argument constructor for the status fields; the list is stored
   * as passed, not copied.
   */
  public OwnerQueryResponse(List<OwnerRoleAndStatus> owners, BusinessType businessType) {
    this.owners = owners;
    this.businessType = businessType;
  }

  public OwnerQueryResponse(
      ErrorCode code,
      String message,
      List<OwnerRoleAndStatus> owners,
      BusinessType businessType) {
    super(code, message);
    this.owners = owners;
    this.businessType = businessType;
  }

  /**
   * Leaves owners and businessType null, so callers reading an error reply must check for null
   * before iterating.
   */
  public OwnerQueryResponse(ErrorCode code, String userMessage, String message) {
    super(code, userMessage, message);
  }

  @Override
  public String toString() {
    return "OwnerQueryResponse{"
        + "owners="
        + CollectionsUtil.toString(owners)
        + ", businessType="
        + businessType
        + "} "
        + super.toString();
  }
}

/*
 * Extends AccountStaffAndStatus with a BusinessType and a staff Image, each exposed through a
 * plain getter and setter. Both start as null and are part of the object's serialized form.
 */
package za.co.talderex.priviro.types;

import java.io.Serializable;

import za.co.torbeto.phoenix.common.global.business.dto.AccountStaffAndStatus;
import za.co.torbeto.phoenix.common.global.customer.enums.BusinessType;
import za.co.torbeto.phoenix.common.global.general.dto.Image;

public class TypeOfAccountStaffAndStatus extends AccountStaffAndStatus implements Serializable {
  private BusinessType businessType;

  private Image staffImage;
  
  public BusinessType getBusinessType() {
    return businessType;
  }
  
  public void setBusinessType(BusinessType businessType) {
    this.businessType = businessType;
  }
  
  public Image getStaffImage() {
    return staffImage;
  }
  
  public void setStaffImage(Image staffImage) {
    this.staffImage = staffImage;
  }
}

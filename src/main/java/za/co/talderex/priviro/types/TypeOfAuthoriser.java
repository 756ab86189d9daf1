/*
 * Extends Authoriser with a business type, a mandated-official flag, a position and a selection
 * state. It also acts as a Comparator that orders authorisers by their authorisation amount.
 */
package za.co.talderex.priviro.types;

import java.util.Comparator;

import za.co.torbeto.phoenix.common.global.authorise.dto.Authoriser;
import za.co.torbeto.phoenix.common.global.customer.enums.BusinessType;

public class TypeOfAuthoriser extends Authoriser implements Comparator {
  private BusinessType businessType;
  /**
   * Boxed Boolean, so it is null until set. isMandatedOfficial and getMandatedOfficial both return
   * this same field, and unboxing a null result into a boolean throws.
   */
  private Boolean mandatedOfficial;
  private String position;
  private Boolean selected;
  
  /**
   * Casts both arguments to TypeOfAuthoriser and compares getAuthAmount() as doubles in ascending
   * order. For example, amounts of 500 and 1000 give a negative result, so 500 sorts first.
   * Arguments of any other type throw ClassCastException.
   */
  @Override
  public int compare(Object o1, Object o2) {
    return Double.compare(((TypeOfAuthoriser)(o1)).getAuthAmount().doubleValue(), ((TypeOfAuthoriser)(o2)).getAuthAmount().doubleValue());
  }
  
  public Boolean getSelected() {
    return selected;
  }
  
  public void setSelected(Boolean selected) {
    this.selected = selected;
  }
  
  public BusinessType getBusinessType() {
    return businessType;
  }
  
  public void setBusinessType(BusinessType businessType) {
    this.businessType = businessType;
  }
  
  public Boolean isMandatedOfficial() {
    return mandatedOfficial;
  }
  
  public void setMandatedOfficial(Boolean mandatedOfficial) {
    this.mandatedOfficial = mandatedOfficial;
  }
  
  public String getPosition() {
    return position;
  }
  
  public void setPosition(String position) {
    this.position = position;
  }
  
  public Boolean getMandatedOfficial() {
    return mandatedOfficial;
  }
}

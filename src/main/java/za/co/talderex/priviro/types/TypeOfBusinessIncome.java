/*
 * Wraps a BusinessIncomeSourceType together with a selected flag, so each income source can carry
 * its own selection state. getText and toString both return the wrapped source type's text.
 */
package za.co.talderex.priviro.types;

import java.io.Serializable;

import za.co.torbeto.phoenix.common.global.business.dto.BusinessIncomeSourceType;

public class TypeOfBusinessIncome implements Serializable {
  private boolean selected;
  private BusinessIncomeSourceType sourceType;
  
  public TypeOfBusinessIncome(){
  }
  
  /**
   * Leaves selected false. The two-argument constructor delegates here and then sets the flag.
   */
  public TypeOfBusinessIncome(BusinessIncomeSourceType sourceType){
    setSourceType(sourceType);
  }
  
  public TypeOfBusinessIncome(BusinessIncomeSourceType sourceType, boolean selected){
    this(sourceType);
    setSelected(selected);
  }
  
  public boolean isSelected() {
    return selected;
  }
  
  public void setSelected(boolean selected) {
    this.selected = selected;
  }
  
  public BusinessIncomeSourceType getSourceType() {
    return sourceType;
  }
  
  public void setSourceType(BusinessIncomeSourceType sourceType) {
    this.sourceType = sourceType;
  }
  
  @Override
  public String toString() {
    return getText();
  }
  
  /**
   * Reads the text from the wrapped source type. Calling it, or toString, before a source type is
   * set throws NullPointerException, because the no-argument constructor leaves the source type
   * null.
   */
  public String getText() {
    return getSourceType().getText();
  }
  
  /**
   * Builds a new array with one unselected wrapper for each BusinessIncomeSourceType value, in the
   * order values() returns them. With three source types the result has three entries, all with
   * selected set to false. Each call returns fresh objects, so selections made on one array do not
   * affect another.
   */
  public static TypeOfBusinessIncome[] values() {
    int length = BusinessIncomeSourceType.values().length;
    TypeOfBusinessIncome[] businessIncomes = new TypeOfBusinessIncome[length];
    for(int i = 0; i < length; i++) {
      businessIncomes[i] = new TypeOfBusinessIncome();
      businessIncomes[i].setSourceType(BusinessIncomeSourceType.values()[i]);
      businessIncomes[i].setSelected(false);
    }
    
    return businessIncomes;
  }
}

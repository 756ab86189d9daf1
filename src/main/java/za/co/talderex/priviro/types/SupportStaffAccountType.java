/*
 * Serializable bean that pairs one account's details with one staff member's details. Every method
 * is a plain getter or setter over its own field, with no checks and no derived values. All fields
 * are Strings, a BigDecimal or primitives, so default serialization can write the whole object.
 */
package za.co.talderex.priviro.types;

import java.io.Serializable;
import java.math.BigDecimal;

public class SupportStaffAccountType implements Serializable {
  private String entityName;
  private String accountName;
  /**
   * A primitive field, so it reads 0 rather than null until setAccountId is called.
   */
  private long accountId;
  /**
   * Both image-face flags default to false. They are stored separately from imageId and
   * staffImageId, and nothing here keeps the flags and the ids consistent with each other.
   */
  private boolean accountImageFace;
  private boolean staffImageFace;
  private String imageId;
  /**
   * Kept as a BigDecimal so the balance keeps its exact decimal value. It is null until set, so
   * callers must check it before doing arithmetic.
   */
  private BigDecimal accountBalance;
  
  private String staffName;
  private String staffImageId;
  private String staffPhone;
  private String staffRole;
  
  public String getEntityName() {
    return entityName;
  }
  
  public void setEntityName(String entityName) {
    this.entityName = entityName;
  }
  
  public String getAccountName() {
    return accountName;
  }
  
  public void setAccountName(String accountName) {
    this.accountName = accountName;
  }
  
  public long getAccountId() {
    return accountId;
  }
  
  public void setAccountId(long accountId) {
    this.accountId = accountId;
  }
  
  public boolean isAccountImageFace() {
    return accountImageFace;
  }
  
  public void setAccountImageFace(boolean accountImageFace) {
    this.accountImageFace = accountImageFace;
  }
  
  public boolean isStaffImageFace() {
    return staffImageFace;
  }
  
  public void setStaffImageFace(boolean staffImageFace) {
    this.staffImageFace = staffImageFace;
  }
  
  public String getImageId() {
    return imageId;
  }
  
  public void setImageId(String imageId) {
    this.imageId = imageId;
  }
  
  public BigDecimal getAccountBalance() {
    return accountBalance;
  }
  
  public void setAccountBalance(BigDecimal accountBalance) {
    this.accountBalance = accountBalance;
  }
  
  public String getStaffName() {
    return staffName;
  }
  
  public void setStaffName(String staffName) {
    this.staffName = staffName;
  }
  
  public String getStaffImageId() {
    return staffImageId;
  }
  
  public void setStaffImageId(String staffImageId) {
    this.staffImageId = staffImageId;
  }
  
  public String getStaffPhone() {
    return staffPhone;
  }
  
  public void setStaffPhone(String staffPhone) {
    this.staffPhone = staffPhone;
  }
  
  public String getStaffRole() {
    return staffRole;
  }
  
  public void setStaffRole(String staffRole) {
    this.staffRole = staffRole;
  }
}

/*
 * Extends AddAccountRequest with the data gathered while checking a business account: who-am-I,
 * who-is-this and owner query responses, lists of authorisers, owners and staff, and card and
 * search settings. The accessors only store and return references, with no validation or copying.
 * Lists handed to the setters are therefore shared with the caller, and a change made by either
 * side is seen by the other.
 */
package za.co.talderex.priviro.types;

import java.io.Serializable;
import java.util.List;

import za.co.torbeto.phoenix.common.external.pojo.whoami.WhoAmIResponse;
import za.co.torbeto.phoenix.common.external.pojo.whoisthis.WhoIsThisResponse;
import za.co.torbeto.phoenix.common.global.account.dto.AddAccountRequest;
import za.co.torbeto.phoenix.common.global.business.dto.OwnerQueryResponse;
import za.co.torbeto.phoenix.common.global.card.enums.CardDeliveryMethod;

public class TypeOfBusinessCheckAccountRequest extends AddAccountRequest implements Serializable {
  /**
   * Every field is non-transient, so default serialization writes all of them. Each referenced
   * object must itself be Serializable for writing to succeed.
   */
  private WhoAmIResponse whoAmIResponse;
  private WhoIsThisResponse whoIsThisResponse;
  private OwnerQueryResponse ownerResponse;
  
  /**
   * The three lists are null until their setters run, so code that iterates over them must handle
   * null.
   */
  private List<TypeOfAuthoriser> authorisers;
  private List<TypeOfOwnerRoleAndStatus> owners;
  private List<TypeOfAccountStaffAndStatus> staffList;
  
  /**
   * Card data and its CardDeliveryMethod choice, both null until assigned.
   */
  private ZCard zCard;
  private CardDeliveryMethod cardCollectionOption;
  private String cardDeliverySearch;
  private String registeredSearch;
  private String physicalSearch;
  private String accountImageFile;

  
  public void setAccountImageFile(String accountImageFile) {
    this.accountImageFile = accountImageFile;
  }
  
  public List<TypeOfAuthoriser> getAuthorisers() {
    return authorisers;
  }
  
  public void setAuthorisers(List<TypeOfAuthoriser> authorisers) {
    this.authorisers = authorisers;
  }
  
  public List<TypeOfOwnerRoleAndStatus> getOwners() {
    return owners;
  }
  
  public void setOwners(List<TypeOfOwnerRoleAndStatus> owners) {
    this.owners = owners;
  }
  
  public void setCardDeliverySearch(String cardDeliverySearch) {
    this.cardDeliverySearch = cardDeliverySearch;
  }
  
  public List<TypeOfAccountStaffAndStatus> getStaffList() {
    return staffList;
  }
  
  public void setStaffList(List<TypeOfAccountStaffAndStatus> staffList) {
    this.staffList = staffList;
  }
  
  public WhoIsThisResponse getWhoIsThisResponse() {
    return whoIsThisResponse;
  }
  
  public void setWhoIsThisResponse(WhoIsThisResponse whoIsThisResponse) {
    this.whoIsThisResponse = whoIsThisResponse;
  }
  
  public OwnerQueryResponse getOwnerResponse() {
    return ownerResponse;
  }
  
  public void setOwnerResponse(OwnerQueryResponse ownerResponse) {
    this.ownerResponse = ownerResponse;
  }
  
  public WhoAmIResponse getWhoAmIResponse() {
    return whoAmIResponse;
  }
  
  public void setWhoAmIResponse(WhoAmIResponse whoAmIResponse) {
    this.whoAmIResponse = whoAmIResponse;
  }
}

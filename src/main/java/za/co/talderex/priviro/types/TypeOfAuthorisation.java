/*
 * Copies a TranAuth into a subclass instance that adds approval, decline and reject-reason state.
 * This lets one pending transaction carry its decision alongside the data it was built from.
 */
package za.co.talderex.priviro.types;

import java.io.Serializable;

import za.co.torbeto.phoenix.common.global.task.dto.TranAuth;

public class TypeOfAuthorisation extends TranAuth implements Serializable {
  private boolean approved;
  private boolean declined;
  private String rejectReason;

  /**
   * Sets approved and declined to false and the reason to an empty string, so a new instance
   * starts with no decision recorded. It then copies each value across through the inherited
   * setters. tran must be non-null, because its getters are called immediately and a null argument
   * throws NullPointerException.
   */
  public TypeOfAuthorisation(TranAuth tran){
    setApproved(false);
    setDeclined(false);
    setRejectReason("");
    setAmount(tran.getAmount());
    setAccepted(tran.isAccepted());
    setAlerts(tran.isAlerts());
    setAuthorisers(tran.getAuthorisers());
    setCanAuthorise(tran.isCanAuthorise());
    setContractValue(tran.getContractValue());
    setCreateDate(tran.getCreateDate());
    setEndDate(tran.getEndDate());
    setIcon(tran.getIcon());
    setNewRecipient(tran.isNewRecipient());
    setNoOccurrences(tran.getNoOccurrences());
    setPendingId(tran.getPendingId());
    setReference(tran.getReference());
    setRejected(tran.isRejected());
    setAccepted(tran.isAccepted());
    setScheduled(tran.isScheduled());
    setToAccountNumber(tran.getToAccountNumber());
    setToBank(tran.getToBank());
    setToName(tran.getToName());
    setUserName(tran.getUserName());
    setPhoneNumberTo(tran.getPhoneNumberTo());
    setIcon(tran.getIcon());
    
  }
  
  public boolean isApproved() {
    return approved;
  }
  
  public void setApproved(boolean approved) {
    this.approved = approved;
  }
  
  public boolean isDeclined() {
    return declined;
  }
  
  public void setDeclined(boolean declined) {
    this.declined = declined;
  }
  
  public String getRejectReason() {
    return rejectReason;
  }
  
  public void setRejectReason(String rejectReason) {
    this.rejectReason = rejectReason;
  }
}

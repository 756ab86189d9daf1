/*
 * Row object that extends CustomerProfile with a customer id, a name, an image, a list of
 * ProfileAccount entities and four boolean flags. All of these are reached through plain accessors
 * that contain no logic.
 */
package za.co.talderex.priviro.types;

import java.io.Serializable;
import java.util.List;

import za.co.torbeto.phoenix.common.global.general.dto.Image;

public class TypeOfAppSettingsRow extends CustomerProfile implements Serializable {
  
  /**
   * These accessors read and write only the fields declared in this class, not any state kept by
   * CustomerProfile.
   */
  private long customerId;
  private String name;
  private Image image;
  /**
   * Held by reference: setAccounts stores the caller's list and getAccounts returns that same
   * list, so a change made by either side is seen by the other. The field is null until set.
   */
  private List<za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount> accounts;

  /**
   * The four flags default to false, so a new row starts with all of them off until their setters
   * are called.
   */
  private boolean friend;
  private boolean showPayMenu;
  private boolean showBuyMenu;
  private boolean notifyOn;
  
  public long getCustomerId() {
    return customerId;
  }
  
  public void setCustomerId(long customerId) {
    this.customerId = customerId;
  }
  
  public String getName() {
    return name;
  }
  
  public void setName(String name) {
    this.name = name;
  }
  
  public Image getImage() {
    return image;
  }
  
  public void setImage(Image image) {
    this.image = image;
  }
  
  public List<za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount> getAccounts() {
    return accounts;
  }
  
  public void setAccounts(List<za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount> accounts) {
    this.accounts = accounts;
  }
  
  public boolean isFriend() {
    return friend;
  }
  
  public void setFriend(boolean friend) {
    this.friend = friend;
  }
  
  public boolean isShowPayMenu() {
    return showPayMenu;
  }
  
  public void setShowPayMenu(boolean showPayMenu) {
    this.showPayMenu = showPayMenu;
  }
  
  public boolean isShowBuyMenu() {
    return showBuyMenu;
  }
  
  public void setShowBuyMenu(boolean showBuyMenu) {
    this.showBuyMenu = showBuyMenu;
  }
  
  public boolean isNotifyOn() {
    return notifyOn;
  }
  
  public void setNotifyOn(boolean notifyOn) {
    this.notifyOn = notifyOn;
  }
}

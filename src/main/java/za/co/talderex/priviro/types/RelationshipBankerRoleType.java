package za.co.talderex.priviro.types;

import java.io.Serializable;

/**
 * One relationship-banker role (a staff type) and whether it is chosen for the recipient or item.
 */
public class RelationshipBankerRoleType implements Serializable {
  private String role;
  private boolean selected;

  public RelationshipBankerRoleType() {
  }

  public RelationshipBankerRoleType(String role, boolean selected) {
    this.role = role;
    this.selected = selected;
  }

  public String getRole() {
    return role;
  }

  public void setRole(String role) {
    this.role = role;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }
}

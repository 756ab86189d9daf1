/*
 * Collects the roles added and the roles removed by a role change; Jackson is told to skip unknown
 * JSON properties when reading it.
 */
package za.co.torbeto.phoenix.common.global.business.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChangeRolesResponse implements Serializable {
  private static final long serialVersionUID = 5517421164179485668L;

  private final Set<Role> newRoles;
  private final Set<Role> removedRoles;

  /**
   * Both sets start empty and the references never change. Duplicates collapse according to Role's
   * equals and hashCode.
   */
  public ChangeRolesResponse() {
    this.newRoles = new HashSet<>();
    this.removedRoles = new HashSet<>();
  }

  public void addNewRole(Role role) {
    this.newRoles.add(role);
  }

  public void addRemovedRole(Role role) {
    this.removedRoles.add(role);
  }

  public void addAllNewRoles(Set<Role> roles) {
    this.newRoles.addAll(roles);
  }

  public void addAllRemovedRoles(Set<Role> roles) {
    this.removedRoles.addAll(roles);
  }

  public Set<Role> getNewRoles() {
    return this.newRoles;
  }

  public Set<Role> getRemovedRoles() {
    return this.removedRoles;
  }

  /**
   * True when either set holds a role. The getters return the live sets, so a caller that clears
   * them also changes this result.
   */
  public boolean isSomethingChanged() {
    return !this.newRoles.isEmpty() || !this.removedRoles.isEmpty();
  }

  @Override
  public String toString() {
    return "ChangeRolesResponse{"
        + "newRoles="
        + newRoles
        + "removedRoles="
        + removedRoles
        + '}';
  }
}

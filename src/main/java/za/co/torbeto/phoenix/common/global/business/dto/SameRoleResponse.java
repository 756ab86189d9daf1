/*
 * Accumulates the outcome of comparing roles. It holds a flag that starts true and can only be
 * cleared, plus a set of the role names that changed.
 */
package za.co.torbeto.phoenix.common.global.business.dto;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class SameRoleResponse implements Serializable {

    private static final long serialVersionUID = -4388178908607177675L;

    private boolean hasSameRoles = true;

    private Set<String> changedRoles = new HashSet<>();

    public boolean hasSameRoles() {
        return hasSameRoles;
    }

    /**
     * Combines with AND, so once any call passes false the flag stays false; for example
     * set(false) then set(true) leaves it false.
     */
    public void setHasSameRoles(boolean hasSameRoles) {
        this.hasSameRoles = this.hasSameRoles && hasSameRoles;
    }

    public Set<String> getChangedRoles() {
        return changedRoles;
    }

    public void addChangedRoles(String changedRole) {
        this.changedRoles.add(changedRole);
    }

    public void setChangedRoles(Set<String> changedRoles) {
        this.changedRoles = changedRoles;
    }

    @Override
    public String toString() {
        return "SameRoleResponse{" +
                "hasRoles=" + hasSameRoles +
                ", changedRoles=" + changedRoles +
                '}';
    }
}

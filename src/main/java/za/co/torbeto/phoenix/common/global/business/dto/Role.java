/*
 * Holds one role entry with foreigner, new-foreigner and removed flags and a fudiciaryType as a
 * serializable value. Equality and hashing use only role, isForeigner and isRemoved, so two
 * entries that differ only in isNewForeigner or fudiciaryType count as equal and collapse into one
 * in a hash-based set.
 */
package za.co.torbeto.phoenix.common.global.business.dto;

import java.io.Serializable;
import java.util.Objects;

public class Role implements Serializable {

    private static final long serialVersionUID = 8877862769301087648L;

    private String role;

    private boolean isForeigner;

    private boolean isRemoved;

    private boolean isNewForeigner;

    private String fudiciaryType;

    public Role() {}

    /**
     * The argument order is isForeigner, isNewForeigner, isRemoved, which differs from the order
     * the fields are declared in, so a call site that swaps the two trailing booleans still
     * compiles.
     */
    public Role(String role, boolean isForeigner, boolean isNewForeigner, boolean isRemoved, String fiduciaryType){
        this.role = role;
        this.isForeigner = isForeigner;
        this.isRemoved = isRemoved;
        this.isNewForeigner = isNewForeigner;
        this.fudiciaryType = fiduciaryType;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public boolean isForeigner() {
        return isForeigner;
    }

    public void setForeigner(boolean foreigner) {
        isForeigner = foreigner;
    }

    public boolean isRemoved() {
        return isRemoved;
    }

    public void setRemoved(boolean removed) {
        isRemoved = removed;
    }

    public String getFudiciaryType() {
		return fudiciaryType;
	}

	public void setFudiciaryType(String fudiciaryType) {
		this.fudiciaryType = fudiciaryType;
	}

	/**
	 * Keep this consistent with hashCode: a field added to the comparison here must also be added
	 * there, or equal objects could land in different hash buckets.
	 */
	@Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Role)) return false;
        Role role1 = (Role) o;
        return isForeigner() == role1.isForeigner() &&
                isRemoved() == role1.isRemoved() &&
                Objects.equals(getRole(), role1.getRole());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getRole(), isForeigner(), isRemoved());
    }

    public boolean isNewForeigner() {
        return isNewForeigner;
    }

    public void setNewForeigner(boolean newForeigner) {
        isNewForeigner = newForeigner;
    }

    /**
     * Unlike equals, the string shows all five fields.
     */
    @Override
    public String toString() {
        return "Role{" +
                "role='" + role + '\'' +
                ", isForeigner=" + isForeigner +
                ", isNewForeigner=" + isNewForeigner +
                ", fudiciaryType=" + fudiciaryType +
                ", isRemoved=" + isRemoved +
                '}';
    }
}

/*
 * Holds a staff member's access as a staff type plus an account id. It is a serializable value
 * object whose equality and hash use both fields.
 */
package za.co.torbeto.phoenix.common.global.staff.dto;

import java.io.Serializable;
import java.util.Objects;

/**
 * A no-argument constructor and setters sit alongside the full constructor, so both fields can be
 * filled in after construction.
 */
public class StaffAccess implements Serializable {

    private String staffType;
    private long staffAccountId;

    public StaffAccess(final String staffType, final long staffAccountId) {
        this.staffType = staffType;
        this.staffAccountId = staffAccountId;
    }

    public StaffAccess() {
    }

    public String getStaffType() {
        return staffType;
    }

    public void setStaffType(String staffType) {
        this.staffType = staffType;
    }

    public long getStaffAccountId() {
        return staffAccountId;
    }

    public void setStaffAccountId(long staffAccountId) {
        this.staffAccountId = staffAccountId;
    }

    /**
     * Two instances are equal only if they are of the exact same class, have the same account id,
     * and have equal staff types. The type is compared with equals on this object's staffType.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        StaffAccess that = (StaffAccess) o;
        return staffAccountId == that.staffAccountId &&
                staffType.equals(that.staffType);
    }

    /**
     * Hashes the same two fields that equals compares, so equal objects get equal hash codes in
     * hash-based collections.
     */
    @Override
    public int hashCode() {
        return Objects.hash(staffType, staffAccountId);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("StaffAccess{");
        sb.append("staffType=").append(staffType);
        sb.append(", staffAccountId=").append(staffAccountId);
        sb.append('}');
        return sb.toString();
    }
}

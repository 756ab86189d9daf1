/*
 * Pairs an owner role name with a selected flag in a Serializable holder. getRole and getText both
 * return the same stored role string.
 */
package za.co.talderex.priviro.types;

import java.io.Serializable;

public class TypeOfOwnerRole implements Serializable
{

    private String ownerRoleType;
    private boolean selected;

    /**
     * Leaves the role null and selected false.
     */
    public TypeOfOwnerRole(){}

    public TypeOfOwnerRole(String role, boolean sel)
    {
        ownerRoleType = role;
        selected = sel;
    }

    public String getRole() { return ownerRoleType; }
    public void setRole(String role) { this.ownerRoleType = role; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean sel) { this.selected = sel; }

    public String getText()
    {
        return ownerRoleType;
    }
}

/*
 * Adds to an owner role-and-status record a list of ProfileAccount entries. The list is held by
 * reference and is null until set.
 */
package za.co.talderex.priviro.types;

import java.util.List;

public class TypeOfOwnerOfficialAuthoriser extends TypeOfOwnerRoleAndStatus
{

    private List<ProfileAccount> authFor;

    public List<ProfileAccount> getAuthFor() {
        return authFor;
    }

    public void setAuthFor(List<ProfileAccount> authFor) {
        this.authFor = authFor;
    }
}

/*
 * Groups a customer type string with two lists, one of BusinessUser and one of PendingUser
 * entries; the snake_case accessor name gives a bean property called pending_users rather than
 * pendingUsers.
 */
package za.co.torbeto.phoenix.common.global.task.dto;

import java.util.List;

public class BusinessPayloadResponse {
    private String customertype;
    private List<BusinessUser> users;
    private List<PendingUser> pending_users;

    public String getCustomertype() {
        return customertype;
    }

    public void setCustomertype(final String customertype) {
        this.customertype = customertype;
    }

    public List<BusinessUser> getUsers() {
        return users;
    }

    public void setUsers(final List<BusinessUser> users) {
        this.users = users;
    }

    public List<PendingUser> getPending_users() {
        return pending_users;
    }

    public void setPending_users(final List<PendingUser> pending_users) {
        this.pending_users = pending_users;
    }

    @Override
    public String toString() {
        // The lists are concatenated directly, so their contents print through each element's own
        // toString, and a null list prints as null.
        return "BusinessResponsePayload{" +
                "customertype='" + customertype + '\'' +
                ", users=" + users +
                ", pending_users=" + pending_users +
                '}';
    }
}

/*
 * Groups a customer's KYC status, their profile accounts and a task count into one holder, with a
 * no-argument constructor and an all-field constructor.
 */
package za.co.talderex.priviro.types;

import java.util.List;

import za.co.talderex.priviro.enums.ZeroKYCStatus;

public class CustomerProfile {

    /**
     * The KYC status of the customer.
     */
    private ZeroKYCStatus kycStatus;
    /**
     * The accounts of this customer.
     */
    private List<ProfileAccount> profileAccount;
    /**
     * The number of tasks.
     */
    private int tasks;

    public CustomerProfile() {
    }

    /**
     * Keeps the given list reference rather than a copy, so later changes to that list show
     * through getProfileAccount.
     */
    public CustomerProfile(ZeroKYCStatus kycStatus, List<ProfileAccount> profileAccount, int tasks) {
        this.kycStatus = kycStatus;
        this.profileAccount = profileAccount;
        this.tasks = tasks;
    }

    public ZeroKYCStatus getKycStatus() {
        return kycStatus;
    }

    public void setKycStatus(ZeroKYCStatus kycStatus) {
        this.kycStatus = kycStatus;
    }

    public List<ProfileAccount> getProfileAccount() {
        return profileAccount;
    }

    public void setProfileAccount(List<ProfileAccount> profileAccount) {
        this.profileAccount = profileAccount;
    }

    public int getTasks() {
        return tasks;
    }

    public void setTasks(int tasks) {
        this.tasks = tasks;
    }
}

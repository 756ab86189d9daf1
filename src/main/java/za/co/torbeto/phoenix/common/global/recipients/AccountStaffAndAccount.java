/*
 * Carries one staff member linked to one account, with status, contact number and image, as a
 * mutable Serializable bean; the add-recipient query responses below hold lists of it. Values go
 * in through the nine-argument constructor or through setters after the no-argument one, and come
 * back unchanged through the getters.
 */
package za.co.torbeto.phoenix.common.global.recipients;

import java.io.Serializable;

import za.co.torbeto.phoenix.common.global.general.dto.Image;

/**
 * Java serialization of this object fails with NotSerializableException if image is non-null and
 * its class is not Serializable. No equals or hashCode is defined, so two instances with equal
 * fields are still unequal.
 */
public class AccountStaffAndAccount implements Serializable {

    private Long staffId;
    private String status;
    private String accountName;
    private String staffType;
    private String staffNames;
    /**
     * Primitive long, so an instance built with the no-argument constructor reports accountId 0,
     * while staffId, a Long, stays null.
     */
    private long accountId;
    private String phoneNumber;
    private String phoneCountryCode;
    private Image image;

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public void setPhoneCountryCode(String phoneCountryCode) {
        this.phoneCountryCode = phoneCountryCode;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setStaffId(Long staffId) {
        this.staffId = staffId;
    }

    public void setStaffNames(String staffNames) {
        this.staffNames = staffNames;
    }

    public void setStaffType(String staffType) {
        this.staffType = staffType;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Arguments are positional and six of them are Strings, so swapping two, such as phoneNumber
     * and phoneCountryCode, compiles and silently stores the wrong data.
     */
    public AccountStaffAndAccount(Long staffId, String status, String accountName, String staffType, String staffNames, long accountId, String phoneNumber, String phoneCountryCode, Image image) {
        this.staffId = staffId;
        this.status = status;
        this.accountName = accountName;
        this.staffType = staffType;
        this.staffNames = staffNames;
        this.accountId = accountId;
        this.phoneNumber = phoneNumber;
        this.phoneCountryCode = phoneCountryCode;
        this.image = image;
    }

    public AccountStaffAndAccount() {
    }

    public Long getStaffId() {
        return staffId;
    }

    public String getStatus() {
        return status;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getStaffType() {
        return staffType;
    }

    public String getStaffNames() {
        return staffNames;
    }

    public long getAccountId() {
        return accountId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPhoneCountryCode() {
        return phoneCountryCode;
    }

    public Image getImage() {
        return image;
    }

    @Override
    public String toString() {
        // Null strings print inside the quotes, so a null status shows as status='null' and cannot
        // be told apart from the literal text null.
        return "AccountStaffAndAccount{" +
                "staffId=" + staffId +
                ", status='" + status + '\'' +
                ", accountName='" + accountName + '\'' +
                ", staffType='" + staffType + '\'' +
                ", staffNames='" + staffNames + '\'' +
                ", accountId=" + accountId +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", phoneCountryCode='" + phoneCountryCode + '\'' +
                ", image=" + image +
                '}';
    }
}

/*
 * Carries one staff member of an account with a status, staff type, phone details, owning customer
 * id and an image. It can be built by setters, from a positional query row, or from just an id and
 * a phone number. Both phone fields go through CustomRemoveSpacesDeSerializer on JSON input,
 * through annotations on the fields and on their setters. Equality and hashing cover only name,
 * staff type, phone number and country code, so two instances with different ids or statuses
 * compare equal.
 */
package za.co.torbeto.phoenix.common.global.business.dto;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Objects;

import za.co.torbeto.phoenix.common.global.general.dto.Image;
import za.co.torbeto.phoenix.common.global.util.CustomRemoveSpacesDeSerializer;

public class AccountStaffAndStatus implements Serializable {

    private static final long serialVersionUID = 588631729977827020L;
    private Image image;
    private Long id;
    @JsonDeserialize(using = CustomRemoveSpacesDeSerializer.class)
    private String phoneNumber;
    private String name;
    private String status;
    private String staffType;
    @JsonDeserialize(using = CustomRemoveSpacesDeSerializer.class)
    private String phoneCountryCode;
    private Long customerId;

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public void setName(String name) {
        this.name = name;
    }

    @JsonDeserialize(using = CustomRemoveSpacesDeSerializer.class)
    public void setPhoneCountryCode(String phoneCountryCode) {
        this.phoneCountryCode = phoneCountryCode;
    }

    @JsonDeserialize(using = CustomRemoveSpacesDeSerializer.class)
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }


    public void setStaffType(String staffType) {
        this.staffType = staffType;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public AccountStaffAndStatus() {
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public String getStaffType() {
        return staffType;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPhoneCountryCode() {
        return phoneCountryCode;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public Image getImage() {
        return image;
    }

    /**
     * Maps a row by position: index 0 is id, 1 name, 2 status, 3 staffType, 4 phoneNumber, 5
     * phoneCountryCode and 6 customerId. Indices 0 and 6 must hold BigInteger values. A null there
     * throws NullPointerException at longValue, and any other type throws ClassCastException. A
     * value beyond the long range keeps only its low 64 bits. The image is not set by this
     * constructor.
     */
    public AccountStaffAndStatus(Object[] row) {
        id = ((BigInteger) row[0]).longValue();
        name = (String) row[1];
        status = (String) row[2];
        staffType = (String) row[3];
        phoneNumber = (String) row[4];
        phoneCountryCode = (String) row[5];
        customerId = ((BigInteger) row[6]).longValue();

    }

    /**
     * Leaves name, staffType and phoneCountryCode null, so two instances built this way are equal
     * whenever their phone numbers match.
     */
    public AccountStaffAndStatus(long id, String phoneNumber) {
        this.id = id;
        this.phoneNumber = phoneNumber;
    }

    /**
     * Compares only name, staffType, phoneNumber and phoneCountryCode, null-safely through
     * Objects.equals, and ignores id, status, customerId and image. The classes must match
     * exactly, so an instance of a subclass never equals a base instance.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AccountStaffAndStatus that = (AccountStaffAndStatus) o;
        return Objects.equals(name, that.name) &&
                Objects.equals(staffType, that.staffType) &&
                Objects.equals(phoneNumber, that.phoneNumber) &&
                Objects.equals(phoneCountryCode, that.phoneCountryCode);
    }

    /**
     * Hashes the same four fields that equals compares, so equal objects always produce equal
     * hashes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(name, staffType, phoneNumber, phoneCountryCode);
    }

    /**
     * After the closing brace it appends Object.toString, which gives the class name and identity
     * hash, because the class has no other superclass.
     */
    @Override
    public String toString() {
        return "AccountStaffAndStatus{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", status='" + status + '\'' +
                ", staffType='" + staffType + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", phoneCountryCode='" + phoneCountryCode + '\'' +
                ", customerId=" + customerId +
                ", image=" + image +
                '}'+super.toString();
    }
}

/*
 * Holds one owner entry of a business account: identity, contact, role, status and fiduciary
 * details, kept in public, mutable fields. An instance can be filled by Jackson from JSON, by the
 * full constructor, or from a positional Object[] row. Unknown JSON properties are ignored. The
 * phone number passes through CustomRemoveSpacesDeSerializer and the date of birth through
 * RequestDateDeserializer. equals, hashCode and toString all cover the same twenty-two fields. The
 * fields are public, so callers can also write them directly without going through the setters.
 */
package za.co.torbeto.phoenix.common.global.business.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Date;
import java.util.Optional;

import za.co.torbeto.phoenix.common.global.deserializer.RequestDateDeserializer;
import za.co.torbeto.phoenix.common.global.general.dto.Image;
import za.co.torbeto.phoenix.common.global.util.CustomRemoveSpacesDeSerializer;

/**
 * With ignoreUnknown set, a JSON body that carries extra properties still deserializes and the
 * extras are dropped rather than failing the request.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OwnerRoleAndStatus implements Serializable {

    public BigInteger id;
    /**
     * The same deserializer is also declared on setPhoneNumber, so the conversion is the same
     * whichever accessor Jackson binds.
     */
    @JsonDeserialize(using = CustomRemoveSpacesDeSerializer.class)
    public String phoneNumber;
    public BigInteger customerId;
    /**
     * Boxed, so it can be null. OwnerUpdateRequest counts an owner as a mandated official only
     * when this is Boolean.TRUE, and equals and hashCode treat null as a distinct value.
     */
    public Boolean mandatedOffical;
    public BigInteger userId;
    public String preferredName;
    public String status;
    public String roles;
    public String phoneCountryCode;
    /**
     * Primitive int, so the Object[] constructor unboxes data[9] and throws NullPointerException
     * if that element is null.
     */
    public int origin;
    /**
     * Primitive long. The Object[] constructor maps a null data[10] to 0, so 0 here cannot be told
     * apart from an absent value.
     */
    public long userCustomerId;
    public String idOrPassportNumber;
    public String nationality;
    /**
     * Primitive boolean. It selects the fiduciary branch in OwnerUpdateRequest.minimumPopulated,
     * which then requires fudiciaryType, name and idOrPassportNumber.
     */
    public boolean fudiciary;
    public String fudiciaryType;
    @JsonDeserialize(using = RequestDateDeserializer.class)
    public Date dateOfBirth;
    public boolean validIDNumber;
    public String gender;
    public boolean foreigner;
    public String name;
    public String surname;
    /**
     * Only the full constructor and setImage fill this. The Object[] and two-argument constructors
     * leave it null.
     */
    public Image image;

    /**
     * Jackson's default bean deserialization creates the instance through this no-arg constructor
     * and then fills it through setters or the public fields.
     */
    public OwnerRoleAndStatus() {
    }

    /**
     * Parameter order differs from field order: phoneNumber is the eighth argument, after roles,
     * not the second. Many neighbouring parameters are Strings or BigIntegers, so passing two of
     * them in swapped order still compiles.
     */
    public OwnerRoleAndStatus(BigInteger id, BigInteger customerId, Boolean mandatedOffical, BigInteger userId, String preferredName, String status, String roles, String phoneNumber, String phoneCountryCode, int origin, long userCustomerId, String idOrPassportNumber, String nationality, boolean fudiciary, String fudiciaryType, Date dateOfBirth, boolean validIDNumber, String gender, boolean foreigner, String name, String surname, Image image) {
        this.id = id;
        this.customerId = customerId;
        this.mandatedOffical = mandatedOffical;
        this.userId = userId;
        this.preferredName = preferredName;
        this.status = status;
        this.roles = roles;
        this.phoneNumber = phoneNumber;
        this.phoneCountryCode = phoneCountryCode;
        this.origin = origin;
        this.userCustomerId = userCustomerId;
        this.idOrPassportNumber = idOrPassportNumber;
        this.nationality = nationality;
        this.fudiciary = fudiciary;
        this.fudiciaryType = fudiciaryType;
        this.dateOfBirth = dateOfBirth;
        this.validIDNumber = validIDNumber;
        this.gender = gender;
        this.foreigner = foreigner;
        this.name = name;
        this.surname = surname;
        this.image = image;
    }

    public void setCustomerId(BigInteger customerId) {
        this.customerId = customerId;
    }

    /**
     * Repeats the field-level deserializer so that a date arriving through this setter is
     * converted the same way.
     */
    @JsonDeserialize(using = RequestDateDeserializer.class)
    public void setDateOfBirth(Date dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public void setForeigner(boolean foreigner) {
        this.foreigner = foreigner;
    }

    public void setFudiciary(boolean fudiciary) {
        this.fudiciary = fudiciary;
    }

    public void setFudiciaryType(String fudiciaryType) {
        this.fudiciaryType = fudiciaryType;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setId(BigInteger id) {
        this.id = id;
    }

    public void setIdOrPassportNumber(String idOrPassportNumber) {
        this.idOrPassportNumber = idOrPassportNumber;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public void setMandatedOffical(Boolean mandatedOffical) {
        this.mandatedOffical = mandatedOffical;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public void setOrigin(int origin) {
        this.origin = origin;
    }

    public void setPhoneCountryCode(String phoneCountryCode) {
        this.phoneCountryCode = phoneCountryCode;
    }

    @JsonDeserialize(using = CustomRemoveSpacesDeSerializer.class)
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPreferredName(String preferredName) {
        this.preferredName = preferredName;
    }

    public void setRoles(String roles) {
        this.roles = roles;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setUserCustomerId(long userCustomerId) {
        this.userCustomerId = userCustomerId;
    }

    public void setUserId(BigInteger userId) {
        this.userId = userId;
    }

    public void setValidIDNumber(boolean validIDNumber) {
        this.validIDNumber = validIDNumber;
    }

    /**
     * equals calls other.canEqual(this), so a subclass that overrides this to accept only its own
     * type never equals a plain instance, keeping equality symmetric.
     */
    protected boolean canEqual(Object other) {
        return other instanceof OwnerRoleAndStatus;
    }

    @Override
    public boolean equals(Object o) {
        // An identity match returns true at once, before any field is compared.
        if (o == this) return true;
        if (!(o instanceof OwnerRoleAndStatus)) return false;
        final OwnerRoleAndStatus other = (OwnerRoleAndStatus) o;
        if (!other.canEqual(this)) return false;
        // The five primitive fields are compared first with !=, so a mismatch there returns false
        // before any object comparison runs.
        if (this.getOrigin() != other.getOrigin()) return false;
        if (this.getUserCustomerId() != other.getUserCustomerId()) return false;
        if (this.isFudiciary() != other.isFudiciary()) return false;
        if (this.isValidIDNumber() != other.isValidIDNumber()) return false;
        if (this.isForeigner() != other.isForeigner()) return false;
        // Each object field follows the same null-safe rule: two nulls are equal, null against
        // non-null is unequal, and otherwise the field's own equals decides.
        final Object this$mandatedOffical = this.getMandatedOffical();
        final Object other$mandatedOffical = other.getMandatedOffical();
        if (this$mandatedOffical == null ? other$mandatedOffical != null : !this$mandatedOffical
                .equals(other$mandatedOffical))
            return false;
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        final Object this$customerId = this.getCustomerId();
        final Object other$customerId = other.getCustomerId();
        if (this$customerId == null ? other$customerId != null : !this$customerId
                .equals(other$customerId))
            return false;
        final Object this$userId = this.getUserId();
        final Object other$userId = other.getUserId();
        if (this$userId == null ? other$userId != null : !this$userId.equals(other$userId))
            return false;
        final Object this$preferredName = this.getPreferredName();
        final Object other$preferredName = other.getPreferredName();
        if (this$preferredName == null ? other$preferredName != null : !this$preferredName
                .equals(other$preferredName))
            return false;
        final Object this$status = this.getStatus();
        final Object other$status = other.getStatus();
        if (this$status == null ? other$status != null : !this$status.equals(other$status))
            return false;
        final Object this$roles = this.getRoles();
        final Object other$roles = other.getRoles();
        if (this$roles == null ? other$roles != null : !this$roles.equals(other$roles))
            return false;
        final Object this$phoneNumber = this.getPhoneNumber();
        final Object other$phoneNumber = other.getPhoneNumber();
        if (this$phoneNumber == null ? other$phoneNumber != null : !this$phoneNumber
                .equals(other$phoneNumber))
            return false;
        final Object this$phoneCountryCode = this.getPhoneCountryCode();
        final Object other$phoneCountryCode = other.getPhoneCountryCode();
        if (this$phoneCountryCode == null ? other$phoneCountryCode != null : !this$phoneCountryCode
                .equals(other$phoneCountryCode))
            return false;
        final Object this$idOrPassportNumber = this.getIdOrPassportNumber();
        final Object other$idOrPassportNumber = other.getIdOrPassportNumber();
        if (this$idOrPassportNumber == null ? other$idOrPassportNumber != null
                : !this$idOrPassportNumber.equals(other$idOrPassportNumber))
            return false;
        final Object this$nationality = this.getNationality();
        final Object other$nationality = other.getNationality();
        if (this$nationality == null ? other$nationality != null : !this$nationality
                .equals(other$nationality))
            return false;
        final Object this$fudiciaryType = this.getFudiciaryType();
        final Object other$fudiciaryType = other.getFudiciaryType();
        if (this$fudiciaryType == null ? other$fudiciaryType != null : !this$fudiciaryType
                .equals(other$fudiciaryType))
            return false;
        // Date.equals compares the millisecond instant, so two dates on the same day with
        // different times are unequal.
        final Object this$dateOfBirth = this.getDateOfBirth();
        final Object other$dateOfBirth = other.getDateOfBirth();
        if (this$dateOfBirth == null ? other$dateOfBirth != null : !this$dateOfBirth
                .equals(other$dateOfBirth))
            return false;
        final Object this$gender = this.getGender();
        final Object other$gender = other.getGender();
        if (this$gender == null ? other$gender != null : !this$gender.equals(other$gender))
            return false;
        final Object this$name = this.getName();
        final Object other$name = other.getName();
        if (this$name == null ? other$name != null : !this$name.equals(other$name))
            return false;
        final Object this$surname = this.getSurname();
        final Object other$surname = other.getSurname();
        if (this$surname == null ? other$surname != null : !this$surname.equals(other$surname))
            return false;
        final Object this$image = this.getImage();
        final Object other$image = other.getImage();
        // Image equality goes through Image.equals, so two owners with equal other fields can
        // still differ here.
        if (this$image == null ? other$image != null : !this$image.equals(other$image))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Folds each field into result by multiplying by 59 and adding the field's hash. Null
        // contributes 43, true 79 and false 97. For example, origin 2 gives 1*59+2=61, and
        // userCustomerId 0 then gives 61*59+0=3599. Overflow wraps silently. It covers exactly the
        // fields that equals compares, so equal objects hash equally, and a new field must be
        // added to both methods.
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + this.getOrigin();
        final long $userCustomerId = this.getUserCustomerId();
        // Mixes the high and low 32 bits of the long. For example, 5 gives (5>>>32)^5 = 0^5 = 5,
        // and the int cast keeps the low 32 bits of the XOR.
        result = result * PRIME + (int) ($userCustomerId >>> 32 ^ $userCustomerId);
        result = result * PRIME + (this.isFudiciary() ? 79 : 97);
        result = result * PRIME + (this.isValidIDNumber() ? 79 : 97);
        result = result * PRIME + (this.isForeigner() ? 79 : 97);
        final Object $mandatedOffical = this.getMandatedOffical();
        result = result * PRIME + ($mandatedOffical == null ? 43 : $mandatedOffical.hashCode());
        final Object $id = this.getId();
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final Object $customerId = this.getCustomerId();
        result = result * PRIME + ($customerId == null ? 43 : $customerId.hashCode());
        final Object $userId = this.getUserId();
        result = result * PRIME + ($userId == null ? 43 : $userId.hashCode());
        final Object $preferredName = this.getPreferredName();
        result = result * PRIME + ($preferredName == null ? 43 : $preferredName.hashCode());
        final Object $status = this.getStatus();
        result = result * PRIME + ($status == null ? 43 : $status.hashCode());
        final Object $roles = this.getRoles();
        result = result * PRIME + ($roles == null ? 43 : $roles.hashCode());
        final Object $phoneNumber = this.getPhoneNumber();
        result = result * PRIME + ($phoneNumber == null ? 43 : $phoneNumber.hashCode());
        final Object $phoneCountryCode = this.getPhoneCountryCode();
        result = result * PRIME + ($phoneCountryCode == null ? 43 : $phoneCountryCode.hashCode());
        final Object $idOrPassportNumber = this.getIdOrPassportNumber();
        result = result * PRIME + ($idOrPassportNumber == null ? 43 : $idOrPassportNumber
                .hashCode());
        final Object $nationality = this.getNationality();
        result = result * PRIME + ($nationality == null ? 43 : $nationality.hashCode());
        final Object $fudiciaryType = this.getFudiciaryType();
        result = result * PRIME + ($fudiciaryType == null ? 43 : $fudiciaryType.hashCode());
        final Object $dateOfBirth = this.getDateOfBirth();
        result = result * PRIME + ($dateOfBirth == null ? 43 : $dateOfBirth.hashCode());
        final Object $gender = this.getGender();
        result = result * PRIME + ($gender == null ? 43 : $gender.hashCode());
        final Object $name = this.getName();
        result = result * PRIME + ($name == null ? 43 : $name.hashCode());
        final Object $surname = this.getSurname();
        result = result * PRIME + ($surname == null ? 43 : $surname.hashCode());
        final Object $image = this.getImage();
        result = result * PRIME + ($image == null ? 43 : $image.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Fields appear in the full constructor's parameter order. OwnerUpdateRequest.toString and
        // OwnerUpdateResponse.toString embed this text for every owner in their lists.
        return "OwnerRoleAndStatus(id=" + this.getId() + ", customerId=" + this.getCustomerId() + ", mandatedOffical=" + this
                .getMandatedOffical() + ", userId=" + this.getUserId() + ", preferredName=" + this
                .getPreferredName() + ", status=" + this.getStatus() + ", roles=" + this.getRoles() + ", phoneNumber=" + this
                .getPhoneNumber() + ", phoneCountryCode=" + this.getPhoneCountryCode() + ", origin=" + this
                .getOrigin() + ", userCustomerId=" + this.getUserCustomerId() + ", idOrPassportNumber=" + this
                .getIdOrPassportNumber() + ", nationality=" + this.getNationality() + ", fudiciary=" + this
                .isFudiciary() + ", fudiciaryType=" + this.getFudiciaryType() + ", dateOfBirth=" + this
                .getDateOfBirth() + ", validIDNumber=" + this.isValidIDNumber() + ", gender=" + this
                .getGender() + ", foreigner=" + this.isForeigner() + ", name=" + this.getName() + ", surname=" + this
                        .getSurname() + ", image=" + this.getImage() + ")";
    }

    public BigInteger getId() {
        return this.id;
    }

    public BigInteger getCustomerId() {
        return this.customerId;
    }

    /**
     * Returns the boxed value, which may be null; unboxing it directly in a condition throws
     * NullPointerException.
     */
    public Boolean getMandatedOffical() {
        return this.mandatedOffical;
    }

    public BigInteger getUserId() {
        return this.userId;
    }

    public String getPreferredName() {
        return this.preferredName;
    }

    public String getStatus() {
        return this.status;
    }

    public String getRoles() {
        return this.roles;
    }

    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    public String getPhoneCountryCode() {
        return this.phoneCountryCode;
    }

    public int getOrigin() {
        return this.origin;
    }

    public long getUserCustomerId() {
        return this.userCustomerId;
    }

    public String getIdOrPassportNumber() {
        return this.idOrPassportNumber;
    }

    public String getNationality() {
        return this.nationality;
    }

    public boolean isFudiciary() {
        return this.fudiciary;
    }

    public String getFudiciaryType() {
        return this.fudiciaryType;
    }

    public Date getDateOfBirth() {
        return this.dateOfBirth;
    }

    public boolean isValidIDNumber() {
        return this.validIDNumber;
    }

    public String getGender() {
        return this.gender;
    }

    public boolean isForeigner() {
        return this.foreigner;
    }

    public String getName() {
        return this.name;
    }

    public String getSurname() {
        return this.surname;
    }

    public Image getImage() {
        return this.image;
    }

    /**
     * Maps a positional row: index 0 to id through index 20 to surname, in the same order as the
     * full constructor without image. The array needs at least 21 elements or an
     * ArrayIndexOutOfBoundsException is thrown, and elements past index 20 are ignored. Each cast
     * throws ClassCastException if the element's runtime type differs, for example an Integer
     * where a BigInteger is expected.
     */
    public OwnerRoleAndStatus(Object[] data) {
        this.id = (BigInteger) data[0];
        this.customerId = (BigInteger) data[1];
        this.mandatedOffical = (Boolean) data[2];
        this.userId = (BigInteger) data[3];
        this.preferredName = (String) data[4];
        this.status = (String) data[5];
        this.roles = (String) data[6];
        this.phoneNumber = (String) data[7];
        this.phoneCountryCode = (String) data[8];
        // Unboxing the Integer throws NullPointerException when data[9] is null.
        this.origin = (Integer) data[9];
        // A null element becomes BigInteger.ZERO and then 0L, and 12345 becomes 12345L. Values
        // beyond the long range keep only their low 64 bits through longValue.
        this.userCustomerId = Optional.ofNullable((BigInteger) data[10]).orElse(BigInteger.ZERO).longValue();
        this.idOrPassportNumber = (String) data[11];
        this.nationality = (String) data[12];
        // Unboxing the Boolean throws NullPointerException when the element is null; the same
        // holds for data[16] and data[18] below.
        this.fudiciary = (Boolean) data[13];
        this.fudiciaryType = (String) data[14];
        // The cast also accepts subclasses of java.util.Date such as java.sql.Timestamp, which
        // then stay that subclass inside this object.
        this.dateOfBirth = (Date) data[15];
        this.validIDNumber = (Boolean) data[16];
        this.gender = (String) data[17];
        this.foreigner = (Boolean) data[18];
        this.name = (String) data[19];
        this.surname = (String) data[20];

    }

    /**
     * Sets only id and phoneNumber. Every other field keeps its default: null references, 0 for
     * origin and userCustomerId, and false for the primitive booleans.
     */
    public OwnerRoleAndStatus(BigInteger id, String phoneNumber) {
        this.id = id;
        this.phoneNumber = phoneNumber;
    }
}

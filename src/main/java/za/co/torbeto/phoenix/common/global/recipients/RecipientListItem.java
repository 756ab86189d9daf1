/*
 * Holds one recipient row for a recipient listing: the recipient's ids, display names,
 * notification contacts, bank details, its last payment, its next scheduled payment, and flags. It
 * is a mutable, serializable bean, filled either through the no-argument constructor and setters
 * or through one of the two field-setting constructors. Equality and hashing treat two items as
 * the same recipient by their type plus one id: publicRecipientId for PUBLIC_RECIPIENT,
 * recipientId otherwise. Hash-based collections and contains or remove calls therefore match items
 * on that key, not on names or details.
 */
package za.co.torbeto.phoenix.common.global.recipients;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

import za.co.torbeto.phoenix.common.global.account.enums.RecipientType;
import za.co.torbeto.phoenix.common.global.general.dto.Image;

public class RecipientListItem implements Serializable {
    /**
     * Fixed version id for Java serialization; keep it unchanged while the serialized form stays
     * compatible, since a mismatch makes deserialization fail with InvalidClassException.
     */
    private static final long serialVersionUID = -2085134979849728346L;

    /**
     * Primitive, so it reads 0 when never set; it decides equality only for recipient types other
     * than PUBLIC_RECIPIENT.
     */
    private long recipientId;
    /**
     * Boxed and so may be null; it decides equality only for PUBLIC_RECIPIENT items, where two
     * null values count as equal.
     */
    private Long publicRecipientId;
    private String name;
    private String group;
    /**
     * Details of the most recent payment, null until a constructor or the setter supplies one.
     */
    private RecipientTransaction lastTransaction;
    private String reference;
    private String notifyEmail;
    private String notifyPhoneNumber;
    private String notifyCountryCode;
    /**
     * Upcoming scheduled payment, null by default.
     */
    private RecipientNextSchedule nextTransaction;

    private Image image;
    private boolean payAndClearAvailable;
    private RecipientType recipientType;
    /**
     * Stored as the same list reference the caller passed, without a copy, so later changes to the
     * caller's list show through here.
     */
    private List<String> roles;

    private String sendMoneyPhoneCountry;
    private String sendMoneyPhoneNumber;

    private long accountNumber;
    private String bankName;

    private String preferredName;
    private String customerType;
    private String surname;

    /**
     * Leaves every field at its default (0, false or null) for filling through the setters.
     */
    public RecipientListItem() {
    }

    public void setAccountNumber(long accountNumber) {
        this.accountNumber = accountNumber;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setCustomerType(String customerType) {
        this.customerType = customerType;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public void setLastTransaction(RecipientTransaction lastTransaction) {
        this.lastTransaction = lastTransaction;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNextTransaction(RecipientNextSchedule nextTransaction) {
        this.nextTransaction = nextTransaction;
    }

    public void setNotifyCountryCode(String notifyCountryCode) {
        this.notifyCountryCode = notifyCountryCode;
    }

    public void setNotifyEmail(String notifyEmail) {
        this.notifyEmail = notifyEmail;
    }

    public void setNotifyPhoneNumber(String notifyPhoneNumber) {
        this.notifyPhoneNumber = notifyPhoneNumber;
    }

    public void setPayAndClearAvailable(boolean payAndClearAvailable) {
        this.payAndClearAvailable = payAndClearAvailable;
    }

    public void setPreferredName(String preferredName) {
        this.preferredName = preferredName;
    }

    public void setPublicRecipientId(Long publicRecipientId) {
        this.publicRecipientId = publicRecipientId;
    }

    public void setRecipientId(long recipientId) {
        this.recipientId = recipientId;
    }

    /**
     * Changing recipientType, recipientId or publicRecipientId changes equals and hashCode, so do
     * not change them while the item sits in a HashSet or as a HashMap key, or it can no longer be
     * found there.
     */
    public void setRecipientType(RecipientType recipientType) {
        this.recipientType = recipientType;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setRoles(List<String> roles) {
        this.roles = roles;
    }

    public void setSendMoneyPhoneCountry(String sendMoneyPhoneCountry) {
        this.sendMoneyPhoneCountry = sendMoneyPhoneCountry;
    }

    public void setSendMoneyPhoneNumber(String sendMoneyPhoneNumber) {
        this.sendMoneyPhoneNumber = sendMoneyPhoneNumber;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    /**
     * Sets every field, including the ones the shorter constructor leaves unset.
     */
    public RecipientListItem(long recipientId, Long publicRecipientId, String name, String group, RecipientTransaction lastTransaction, String reference,
                             String notifyEmail, String notifyPhoneNumber, String notifyCountryCode, RecipientNextSchedule nextTransaction,
                             Image image, boolean payAndClearAvailable, RecipientType recipientType, List<String> roles,
                             String sendMoneyPhoneCountry, String sendMoneyPhoneNumber,
                             long accountNumber, String bankName, String preferredName, String customerType,
                             String surname) {
        this.recipientId = recipientId;
        this.publicRecipientId = publicRecipientId;
        this.name = name;
        this.group = group;
        this.lastTransaction = lastTransaction;
        this.reference = reference;
        this.notifyEmail = notifyEmail;
        this.notifyPhoneNumber = notifyPhoneNumber;
        this.notifyCountryCode = notifyCountryCode;
        this.nextTransaction = nextTransaction;
        this.image = image;
        this.payAndClearAvailable = payAndClearAvailable;
        this.recipientType = recipientType;
        this.roles = roles;
        this.sendMoneyPhoneCountry = sendMoneyPhoneCountry;
        this.sendMoneyPhoneNumber = sendMoneyPhoneNumber;
        this.accountNumber = accountNumber;
        this.bankName = bankName;
        this.preferredName = preferredName;
        this.customerType = customerType;
        this.surname = surname;
    }

    public long getRecipientId() {
        return recipientId;
    }

    public Long getPublicRecipientId() {
        return publicRecipientId;
    }

    public String getName() {
        return name;
    }

    public String getGroup() {
        return group;
    }

    public RecipientTransaction getLastTransaction() {
        return lastTransaction;
    }

    public String getReference() {
        return reference;
    }

    public String getNotifyEmail() {
        return notifyEmail;
    }

    public String getNotifyPhoneNumber() {
        return notifyPhoneNumber;
    }

    public String getNotifyCountryCode() {
        return notifyCountryCode;
    }

    public RecipientNextSchedule getNextTransaction() {
        return nextTransaction;
    }

    public Image getImage() {
        return image;
    }

    public boolean isPayAndClearAvailable() {
        return payAndClearAvailable;
    }

    public RecipientType getRecipientType() {
        return recipientType;
    }

    public List<String> getRoles() {
        return roles;
    }

    public String getSendMoneyPhoneCountry() {
        return sendMoneyPhoneCountry;
    }

    public String getSendMoneyPhoneNumber() {
        return sendMoneyPhoneNumber;
    }

    public long getAccountNumber() {
        return accountNumber;
    }

    public String getBankName() {
        return bankName;
    }

    public String getPreferredName() {
        return preferredName;
    }

    public String getCustomerType() {
        return customerType;
    }

    public String getSurname() {
        return surname;
    }

    /**
     * Shorter form that leaves publicRecipientId, preferredName, customerType and surname null and
     * payAndClearAvailable false. A PUBLIC_RECIPIENT item built here therefore compares equal to
     * any other PUBLIC_RECIPIENT item whose publicRecipientId is also null, until the setter
     * supplies an id.
     */
    public RecipientListItem(long recipientId, String name, String group, RecipientTransaction lastTransaction, String reference,
                             String notifyEmail, String notifyPhoneNumber, String notifyCountryCode, RecipientNextSchedule nextTransaction,
                             Image image, RecipientType recipientType, List<String> roles,
                             String sendMoneyPhoneCountry, String sendMoneyPhoneNumber,
                             long accountNumber, String bankName) {
        this.recipientId = recipientId;
        this.name = name;
        this.group = group;
        this.lastTransaction = lastTransaction;
        this.reference = reference;
        this.notifyEmail = notifyEmail;
        this.notifyPhoneNumber = notifyPhoneNumber;
        this.notifyCountryCode = notifyCountryCode;
        this.nextTransaction = nextTransaction;
        this.image = image;
        this.recipientType = recipientType;
        this.roles = roles;
        this.sendMoneyPhoneCountry = sendMoneyPhoneCountry;
        this.sendMoneyPhoneNumber = sendMoneyPhoneNumber;
        this.accountNumber = accountNumber;
        this.bankName = bankName;
    }

    @Override
    public boolean equals(Object o) {
        // The same instance returns true before any field is read.
        if (this == o) return true;
        // Using getClass rather than instanceof means an instance of a subclass never equals a
        // plain RecipientListItem; null is also rejected here.
        if (o == null || getClass() != o.getClass()) return false;
        final RecipientListItem item = (RecipientListItem) o;
        // Items of different types are never equal, even when their ids match; enum constants are
        // singletons, so comparing references is enough. Two null types pass this check and fall
        // through to the recipientId comparison.
        if (this.recipientType != item.recipientType) {
            return false;
        }
        // Example: two PUBLIC_RECIPIENT items with publicRecipientId 42 and recipientIds 1 and 2
        // are equal, because recipientId is not consulted on this branch.
        if (this.recipientType == RecipientType.PUBLIC_RECIPIENT) {
            return Objects.equals(this.publicRecipientId, item.publicRecipientId);
        }
        // Example: two items of another type with recipientId 7 are equal whatever their
        // publicRecipientId, names or bank details.
        return this.recipientId == item.recipientId;
    }

    @Override
    public int hashCode() {
        // Hashes the same key that equals compares, so equal items always share a hash. A
        // publicRecipientId of 42 hashes to Long.hashCode(42) = 42, a null one hashes to 0, and
        // otherwise recipientId is boxed so it hashes the same way. The type is left out, so a
        // public item with id 5 and another item with recipientId 5 collide but stay unequal.
        return Objects.hashCode(this.recipientType == RecipientType.PUBLIC_RECIPIENT ? this.publicRecipientId : Long.valueOf(this.recipientId));
    }

    @Override
    public String toString() {
        // Prints every field, with the nested transaction and schedule rendered through their own
        // toString.
        return "RecipientListItem{" +
                "recipientId=" + recipientId +
                ", publicRecipientId='" + publicRecipientId + '\'' +
                ", name='" + name + '\'' +
                ", group='" + group + '\'' +
                ", lastTransaction=" + lastTransaction +
                ", reference='" + reference + '\'' +
                ", notifyEmail='" + notifyEmail + '\'' +
                ", notifyPhoneNumber='" + notifyPhoneNumber + '\'' +
                ", notifyCountryCode='" + notifyCountryCode + '\'' +
                ", nextTransaction=" + nextTransaction +
                ", image=" + image +
                ", payAndClearAvailable=" + payAndClearAvailable +
                ", recipientType=" + recipientType +
                ", roles=" + roles +
                ", sendMoneyPhoneCountry='" + sendMoneyPhoneCountry + '\'' +
                ", sendMoneyPhoneNumber='" + sendMoneyPhoneNumber + '\'' +
                ", accountNumber=" + accountNumber +
                ", bankName='" + bankName + '\'' +
                ", preferredName='" + preferredName + '\'' +
                ", customerType='" + customerType + '\'' +
                ", surname='" + surname + '\'' +
                '}';
    }
}

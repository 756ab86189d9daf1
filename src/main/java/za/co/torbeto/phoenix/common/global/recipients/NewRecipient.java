/*
 * Holds the data for creating a recipient, plus optional payment and schedule details, as a
 * Java-serializable bean whose amount and dates go through custom Jackson (de)serializers.
 * Instances come either from the no-arg constructor plus setters or from one of two all-field
 * constructors. Neither of those constructors accepts publicRecipientId, so that value arrives
 * only through setPublicRecipientId. roles is a fresh empty list after the no-arg and 20-argument
 * constructors, while the 21-argument one stores whatever list it receives. minimumPopulated
 * checks the fields in a fixed order and defaults a null EFT account type to CURRENT as it goes,
 * so call it once the fields are final.
 */
package za.co.torbeto.phoenix.common.global.recipients;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import za.co.torbeto.phoenix.common.global.account.enums.RecipientType;
import za.co.torbeto.phoenix.common.global.deserializer.RequestDateDeserializer;
import za.co.torbeto.phoenix.common.global.eft.enums.EftAccountType;
import za.co.torbeto.phoenix.common.global.scheduledtransactions.enums.ScheduleType;
import za.co.torbeto.phoenix.common.global.util.CustomBigDecimalDeSerializer;
import za.co.torbeto.phoenix.common.global.util.CustomBigDecimalSerializer;
import za.co.torbeto.phoenix.common.global.util.DateUtil;
import za.co.torbeto.phoenix.common.global.util.StringUtil;

/**
 * The suppression covers the whole class, so setters and getters that nothing calls stay silent.
 */
@SuppressWarnings("unused")
public class NewRecipient implements Serializable {

    /**
     * Keep this value stable while the serialized field layout stays compatible; changing it makes
     * earlier Java-serialized instances fail to load.
     */
    private static final long serialVersionUID = 4160611905913399520L;

    private  String name;

    private  String recipientGroup;

    /**
     * Because this is primitive, an unset account number is 0, which fails the PAY_RECIPIENT rule
     * requiring a value above 0.
     */
    private  long accountNumber;

    /**
     * minimumPopulated fills in CURRENT when this is null, but only once the schedule, name, type
     * and group checks before it pass.
     */
    private  EftAccountType eftAccountType;

    private  int branchNumber;

    private  long bankId;

    /**
     * Neither constructor sets this field, so it stays null until setPublicRecipientId is called,
     * and a PUBLIC_RECIPIENT fails minimumPopulated while it is null or 0.
     */
    private Long publicRecipientId;

    private  String reference;

    private  String notifyEmail;

    private  String notifyPhoneNumber;

    private  String notifyCountryCode;

    /**
     * Non-null after the no-arg and 20-argument constructors; the 21-argument constructor and
     * setRoles store the given reference, which may be null.
     */
    private  List<String> roles;

    /**
     * Written with the custom serializer and read with the custom deserializer; setAmount names
     * the same deserializer.
     */
    @JsonDeserialize(using = CustomBigDecimalDeSerializer.class)
    @JsonSerialize(using = CustomBigDecimalSerializer.class)
    private  BigDecimal amount;

    private  ScheduleType scheduleType;

    /**
     * Checked only for schedule types that ScheduleType.isRecurring accepts, and then 0 is
     * rejected.
     */
    private  int day;

    /**
     * Parsed by RequestDateDeserializer on input; no method here checks the start date.
     */
    @JsonDeserialize(using = RequestDateDeserializer.class)
    private  Date startDate;

    /**
     * Parsed by RequestDateDeserializer; it may be null, but a set value on a scheduled type must
     * pass DateUtil.isFutureDate.
     */
    @JsonDeserialize(using = RequestDateDeserializer.class)
    private  Date endDate;

    /**
     * The occurrence count, like fromAccountNumber, amount, reference, branch, bank and notify
     * details, plays no part in minimumPopulated.
     */
    private  int numberOfOccurrences;

    private Long fromAccountNumber;

    private RecipientType recipientType;

    /**
     * Must be non-empty, together with sendMoneyPhoneNumber, for any recipient type other than
     * PUBLIC_RECIPIENT and PAY_RECIPIENT.
     */
    private String sendMoneyPhoneCountry;

    private  String sendMoneyPhoneNumber;

    public void setAccountNumber (long accountNumber) {
        this.accountNumber = accountNumber;

    }

    /**
     * The deserializer repeats the one on the field, so setter-based binding converts the amount
     * the same way.
     */
    @JsonDeserialize(using = CustomBigDecimalDeSerializer.class)
    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setBankId(long bankId) {
        this.bankId = bankId;
    }

    public void setBranchNumber(int branchNumber) {
        this.branchNumber = branchNumber;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setEftAccountType(EftAccountType eftAccountType) {
        this.eftAccountType = eftAccountType;
    }

    /**
     * Uses RequestDateDeserializer, matching the field annotation.
     */
    @JsonDeserialize(using = RequestDateDeserializer.class)
    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setFromAccountNumber(Long fromAccountNumber) {

        this.fromAccountNumber = fromAccountNumber;
    }

    public void setName(String name) {
        this.name = name;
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

    public void setNumberOfOccurrences(int numberOfOccurrences) {
        this.numberOfOccurrences = numberOfOccurrences;
    }

    /**
     * This is the only way to set the public id, which a PUBLIC_RECIPIENT needs non-null and
     * non-zero to pass minimumPopulated.
     */
    public void setPublicRecipientId(Long publicRecipientId) {

        this.publicRecipientId = publicRecipientId;
    }

    public void setRecipientGroup(String recipientGroup) {
        this.recipientGroup = recipientGroup;
    }

    public void setRecipientType(RecipientType recipientType) {
        this.recipientType = recipientType;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    /**
     * Replaces the list reference outright, so passing null leaves roles null.
     */
    public void setRoles(List<String> roles) {
        this.roles = roles;
    }

    public void setScheduleType(ScheduleType scheduleType) {
        this.scheduleType = scheduleType;
    }

    public void setSendMoneyPhoneCountry(String sendMoneyPhoneCountry) {
        this.sendMoneyPhoneCountry = sendMoneyPhoneCountry;
    }

    public void setSendMoneyPhoneNumber(String sendMoneyPhoneNumber) {
        this.sendMoneyPhoneNumber = sendMoneyPhoneNumber;
    }

    /**
     * Uses RequestDateDeserializer, matching the field annotation.
     */
    @JsonDeserialize(using = RequestDateDeserializer.class)
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public String getName() {
        return this.name;
    }

    public String getRecipientGroup() {
        return this.recipientGroup;
    }

    public long getAccountNumber() {
        return this.accountNumber;
    }

    public EftAccountType getEftAccountType() {
        return this.eftAccountType;
    }

    public int getBranchNumber() {
        return this.branchNumber;
    }

    public long getBankId() {
        return this.bankId;
    }

    public Long getPublicRecipientId() {

        return this.publicRecipientId;
    }

    public String getReference() {
        return this.reference;
    }

    public String getNotifyEmail() {
        return this.notifyEmail;
    }

    public String getNotifyPhoneNumber() {
        return this.notifyPhoneNumber;
    }

    public String getNotifyCountryCode() {
        return this.notifyCountryCode;
    }

    /**
     * Returns the stored list itself, so adding to it changes this recipient's roles.
     */
    public List<String> getRoles() {
        return this.roles;
    }

    public BigDecimal getAmount() {
        return this.amount;
    }

    public ScheduleType getScheduleType() {
        return this.scheduleType;
    }

    public int getDay() {
        return this.day;
    }

    public Date getStartDate() {
        return this.startDate;
    }

    public Date getEndDate() {
        return this.endDate;
    }

    public int getNumberOfOccurrences() {
        return this.numberOfOccurrences;
    }

    public Long getFromAccountNumber() {

        return this.fromAccountNumber;
    }

    public RecipientType getRecipientType() {
        return this.recipientType;
    }

    public String getSendMoneyPhoneCountry() {
        return this.sendMoneyPhoneCountry;
    }

    public String getSendMoneyPhoneNumber() {
        return this.sendMoneyPhoneNumber;
    }

    /**
     * Assigns the 20 given fields without validation, gives roles a new empty list, and leaves
     * publicRecipientId null.
     */
    public NewRecipient( String name, String recipientGroup, long accountNumber, EftAccountType eftAccountType,
                         int branchNumber, long bankId, String reference,
                         String notifyEmail, String notifyPhoneNumber, String notifyCountryCode, BigDecimal amount,
                         ScheduleType scheduleType, int day, Date startDate, Date endDate, int numberOfOccurrences,
                         Long fromAccountNumber, RecipientType recipientType, String sendMoneyPhoneCountry,
                         String sendMoneyPhoneNumber ) {
        this.name = name;
        this.recipientGroup = recipientGroup;
        this.accountNumber = accountNumber;
        this.eftAccountType = eftAccountType;
        this.branchNumber = branchNumber;
        this.bankId = bankId;
        this.reference = reference;
        this.notifyEmail = notifyEmail;
        this.notifyPhoneNumber = notifyPhoneNumber;
        this.notifyCountryCode = notifyCountryCode;
        this.amount = amount;
        this.scheduleType = scheduleType;
        this.day = day;
        this.startDate = startDate;
        this.endDate = endDate;
        this.numberOfOccurrences = numberOfOccurrences;
        this.fromAccountNumber = fromAccountNumber;
        // A fresh list here means getRoles never returns null for objects built by this
        // constructor.
        this.roles = new ArrayList<>();
        this.recipientType = recipientType;
        this.sendMoneyPhoneCountry = sendMoneyPhoneCountry;
        this.sendMoneyPhoneNumber = sendMoneyPhoneNumber;
    }

    /**
     * Same as the 20-argument constructor but takes roles as given, so the caller's list is shared
     * and a null argument leaves roles null; publicRecipientId is still left null.
     */
    public NewRecipient( String name, String recipientGroup, long accountNumber, EftAccountType eftAccountType,
                         int branchNumber, long bankId, String reference, String notifyEmail, String notifyPhoneNumber, String notifyCountryCode,
                         List<String> roles, BigDecimal amount, ScheduleType scheduleType, int day, Date startDate,
                         Date endDate, int numberOfOccurrences, Long fromAccountNumber,
                         RecipientType recipientType, String sendMoneyPhoneCountry, String sendMoneyPhoneNumber ) {
        this.name = name;
        this.recipientGroup = recipientGroup;
        this.accountNumber = accountNumber;
        this.eftAccountType = eftAccountType;
        this.branchNumber = branchNumber;
        this.bankId = bankId;
        this.reference = reference;
        this.notifyEmail = notifyEmail;
        this.notifyPhoneNumber = notifyPhoneNumber;
        this.notifyCountryCode = notifyCountryCode;
        // The list is stored directly, with no empty-list fallback as in the other constructors.
        this.roles = roles;
        this.amount = amount;
        this.scheduleType = scheduleType;
        this.day = day;
        this.startDate = startDate;
        this.endDate = endDate;
        this.numberOfOccurrences = numberOfOccurrences;
        this.fromAccountNumber = fromAccountNumber;
        this.recipientType = recipientType;
        this.sendMoneyPhoneCountry = sendMoneyPhoneCountry;
        this.sendMoneyPhoneNumber = sendMoneyPhoneNumber;
    }

    /**
     * Starts roles as an empty list; every other field stays null or 0 until a setter runs.
     */
    public NewRecipient() {
        this.roles = new ArrayList<>();
    }

    /**
     * Answers whether the fields are complete enough for the recipient's type, returning false at
     * the first failed step. Example: a type other than PUBLIC_RECIPIENT and PAY_RECIPIENT, a
     * name, sendMoneyPhoneNumber "0821234567" and sendMoneyPhoneCountry "ZA" returns true, while
     * an empty country returns false. It is not read-only, since a null eftAccountType is set to
     * CURRENT on the way.
     */
    public boolean minimumPopulated() {
        // The schedule type must pass ScheduleType.isMember before anything else is checked.
        if ( !ScheduleType.isMember( this.scheduleType ) )
            return false;
        // End-date and day rules apply only to types accepted by isSchedule.
        if ( ScheduleType.isSchedule( this.scheduleType ) ) {
            // A null end date is accepted; a set one must pass DateUtil.isFutureDate.
            if ( this.endDate != null && !DateUtil.isFutureDate( this.endDate ) ) {
                return false;
            }
            // A recurring type with day 0, the unset default, is rejected.
            if ( ScheduleType.isRecurring( this.scheduleType ) ) {
                if ( this.day == 0 ) {
                    return false;
                }
            }
        }

        if ( StringUtil.nullOrEmpty( this.name ) )
            return false;

        // This null check must stay ahead of the recipientType.equals calls that follow, since
        // those calls would throw on null.
        if ( this.recipientType == null )
            return false;

        // Only PAY_RECIPIENT requires a group.
        if ( StringUtil.nullOrEmpty( this.recipientGroup ) && this.recipientType.equals( RecipientType.PAY_RECIPIENT ) )
            return false;

        // The default is reached only after every earlier check passes, so a recipient rejected
        // before this point keeps a null account type.
        if ( this.eftAccountType == null ) {
            this.eftAccountType = EftAccountType.CURRENT;
        }

        // A public recipient needs only a non-null, non-zero public id, and the && guards the
        // unboxing of a null Long.
        if ( this.recipientType.equals( RecipientType.PUBLIC_RECIPIENT ) )
            return this.publicRecipientId != null && this.publicRecipientId != 0;
        else if ( !this.recipientType.equals( RecipientType.PAY_RECIPIENT ) ) {
            // Every type other than the public and pay types needs both the send-money phone
            // number and its country.
            if ( StringUtil.nullOrEmpty( this.sendMoneyPhoneNumber ) ) {
                return false;
            }
            return !StringUtil.nullOrEmpty( this.sendMoneyPhoneCountry );
        } else {
            // PAY_RECIPIENT passes only with an account number above 0.
            return this.accountNumber > 0;
        }
    }

    /**
     * Prints every field, including roles through the list's toString and the string fields in
     * quotes.
     */
    @Override
    public String toString() {
        return "NewRecipient{" +
                "name='" + name + '\'' +
                ", recipientGroup='" + recipientGroup + '\'' +
                ", accountNumber=" + accountNumber +
                ", eftAccountType=" + eftAccountType +
                ", branchNumber=" + branchNumber +
                ", bankId=" + bankId +
                ", publicRecipientId=" + publicRecipientId +
                ", reference='" + reference + '\'' +
                ", notifyEmail='" + notifyEmail + '\'' +
                ", notifyPhoneNumber='" + notifyPhoneNumber + '\'' +
                ", notifyCountryCode='" + notifyCountryCode + '\'' +
                ", roles=" + roles +
                ", amount=" + amount +
                ", scheduleType=" + scheduleType +
                ", day=" + day +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", numberOfOccurrences=" + numberOfOccurrences +
                ", fromAccountNumber=" + fromAccountNumber +
                ", recipientType=" + recipientType +
                ", sendMoneyPhoneCountry='" + sendMoneyPhoneCountry + '\'' +
                ", sendMoneyPhoneNumber='" + sendMoneyPhoneNumber + '\'' +
                '}';
    }
}

/*
 * Holds one buy item and its last transaction in flat fields so it can pass between Android
 * components as a Parcelable, and turns it back into the library's BuyItem. The Parcel constructor
 * and writeToParcel read and write the same nineteen values in the same order, so a field that is
 * added, removed or moved must change in both places together. getBuyItem rebuilds the nested
 * shape by putting the lastTransaction_ fields into a BuyTransaction attached to the item.
 */
package za.co.talderex.priviro.types;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

import za.co.torbeto.phoenix.common.global.buy.dto.BuyItem;
import za.co.torbeto.phoenix.common.global.buy.dto.BuyTransaction;

public class BuyListItem implements Parcelable
{
    /**
     * Marks the entry as a list header; it travels through the parcel, but getBuyItem does not
     * copy it.
     */
    private boolean header;
    private Long buyItemId;
    private String name;
    private String buyProductItemId;
    private boolean active;
    private String phoneCountryCode;
    private String phoneNumber;
    private String meterNumber;
    private BigDecimal amount;
    private String reference;
    private String notifyEmail;
    private String notifyPhoneNumber;
    private String notifyPhoneCountryCode;
    /**
     * The lastTransaction_ fields flatten a BuyTransaction so it can be parcelled field by field;
     * getBuyItem reassembles them.
     */
    private String lastTransaction_buyProductItemId;
    private Long lastTransaction_accountId;
    private Long lastTransaction_buyDate;
    private BigDecimal lastTransaction_amount;
    private String lastTransaction_reference;
    private boolean lastTransaction_schedule;

    /**
     * This is the only constructor, so every instance comes from a Parcel. Each read must match
     * the type and position of its write in writeToParcel, because a Parcel carries no field
     * names.
     */
    public BuyListItem(Parcel in)
    {
        setHeader(in.readBoolean());
        setBuyItemId(in.readLong());
        setName(in.readString());
        setBuyProductItemId(in.readString());
        setActive(in.readBoolean());
        setPhoneCountryCode(in.readString());
        setPhoneNumber(in.readString());
        setMeterNumber(in.readString());
        // Amounts travel as doubles, and BigDecimal.valueOf rebuilds them from the double's
        // shortest decimal form, so scale is not carried: 12.50 written comes back as 12.5.
        setAmount(BigDecimal.valueOf(in.readDouble()));
        setReference(in.readString());
        setNotifyEmail(in.readString());
        // The notify country code is read before the notify number to match the write order, even
        // though the fields are declared the other way round.
        setNotifyPhoneCountryCode(in.readString());
        setNotifyPhoneNumber(in.readString());
        setLastTransaction_buyProductItemId(in.readString());
        // The account id and buy date are read as primitive longs and boxed into the Long fields,
        // so after a read they are never null.
        setLastTransaction_accountId(in.readLong());
        setLastTransaction_buyDate(in.readLong());
        setLastTransaction_amount(BigDecimal.valueOf(in.readDouble()));
        setLastTransaction_reference(in.readString());
        setLastTransaction_schedule(in.readBoolean());
    }

    /**
     * Android uses this to rebuild single items and arrays of items from parcels; it delegates to
     * the Parcel constructor.
     */
    public static final Creator<BuyListItem> CREATOR = new Creator<BuyListItem>() {
        @Override
        public BuyListItem createFromParcel(Parcel source) {
            return new BuyListItem(source);
        }

        @Override
        public BuyListItem[] newArray(int size) {
            return new BuyListItem[size];
        }
    };

    /**
     * Zero means the parcel holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeBoolean(isHeader());
        // buyItemId, lastTransaction_accountId, lastTransaction_buyDate and both amounts are
        // unboxed or converted to primitives here, so they must be non-null when the item is
        // written.
        dest.writeLong(getBuyItemId());
        dest.writeString(getName());
        dest.writeString(getBuyProductItemId());
        dest.writeBoolean(isActive());
        dest.writeString(getPhoneCountryCode());
        dest.writeString(getPhoneNumber());
        dest.writeString(getMeterNumber());
        dest.writeDouble(getAmount().doubleValue());
        dest.writeString(getReference());
        dest.writeString(getNotifyEmail());
        dest.writeString(getNotifyPhoneCountryCode());
        dest.writeString(getNotifyPhoneNumber());
        dest.writeString(getLastTransaction_buyProductItemId());
        dest.writeLong(getLastTransaction_accountId());
        dest.writeLong(getLastTransaction_buyDate());
        dest.writeDouble(getLastTransaction_amount().doubleValue());
        dest.writeString(getLastTransaction_reference());
        dest.writeBoolean(isLastTransaction_schedule());
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public Long getBuyItemId() {
        return buyItemId;
    }

    public void setBuyItemId(Long itemId) {
        this.buyItemId = itemId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBuyProductItemId() {
        return buyProductItemId;
    }

    public void setBuyProductItemId(String buyProductItemId) {
        this.buyProductItemId = buyProductItemId;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getPhoneCountryCode() {
        return phoneCountryCode;
    }

    public void setPhoneCountryCode(String phoneCountryCode) {
        this.phoneCountryCode = phoneCountryCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getMeterNumber() {
        return meterNumber;
    }

    public void setMeterNumber(String meterNumber) {
        this.meterNumber = meterNumber;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getNotifyEmail() {
        return notifyEmail;
    }

    public void setNotifyEmail(String notifyEmail) {
        this.notifyEmail = notifyEmail;
    }

    public String getNotifyPhoneNumber() {
        return notifyPhoneNumber;
    }

    public void setNotifyPhoneNumber(String notifyPhoneNumber) {
        this.notifyPhoneNumber = notifyPhoneNumber;
    }

    public String getNotifyPhoneCountryCode() {
        return notifyPhoneCountryCode;
    }

    public void setNotifyPhoneCountryCode(String notifyPhoneCountryCode) {
        this.notifyPhoneCountryCode = notifyPhoneCountryCode;
    }

    public String getLastTransaction_buyProductItemId() {
        return lastTransaction_buyProductItemId;
    }

    public void setLastTransaction_buyProductItemId(String lastTransaction_buyProductItemId) {
        this.lastTransaction_buyProductItemId = lastTransaction_buyProductItemId;
    }

    public Long getLastTransaction_accountId() {
        return lastTransaction_accountId;
    }

    public void setLastTransaction_accountId(Long lastTransaction_accountId) {
        this.lastTransaction_accountId = lastTransaction_accountId;
    }

    public Long getLastTransaction_buyDate() {
        return lastTransaction_buyDate;
    }

    public void setLastTransaction_buyDate(Long buyDate) {
        this.lastTransaction_buyDate = buyDate;
    }

    public BigDecimal getLastTransaction_amount() {
        return lastTransaction_amount;
    }

    public void setLastTransaction_amount(BigDecimal lastTransaction_amount) {
        this.lastTransaction_amount = lastTransaction_amount;
    }

    public String getLastTransaction_reference() {
        return lastTransaction_reference;
    }

    public void setLastTransaction_reference(String lastTransaction_reference) {
        this.lastTransaction_reference = lastTransaction_reference;
    }

    public boolean isLastTransaction_schedule() {
        return lastTransaction_schedule;
    }

    public void setLastTransaction_schedule(boolean lastTransaction_schedule) {
        this.lastTransaction_schedule = lastTransaction_schedule;
    }

    /**
     * Builds a new BuyItem from the current field values. The item's own fields are copied
     * directly, and the six lastTransaction_ values go into a fresh BuyTransaction set as its last
     * transaction. The header flag has no counterpart and is dropped. Each call returns new
     * objects, so changing the result does not change this item.
     */
    public BuyItem getBuyItem()
    {
        BuyItem tmp_item = new BuyItem();
        tmp_item.setActive(isActive());
        tmp_item.setAmount(getAmount());
        tmp_item.setBuyItemId(getBuyItemId());
        tmp_item.setBuyProductItemId(getBuyProductItemId());

        // The nested transaction is created on every call, even when the lastTransaction_ fields
        // were never set to real values.
        BuyTransaction tmp_buyTransaction = new BuyTransaction();
        tmp_buyTransaction.setAccountId(getLastTransaction_accountId());
        tmp_buyTransaction.setAmount(getLastTransaction_amount());
        tmp_buyTransaction.setBuyDate(getLastTransaction_buyDate());
        tmp_buyTransaction.setBuyProductItemId(getLastTransaction_buyProductItemId());
        tmp_buyTransaction.setReference(getLastTransaction_reference());
        tmp_buyTransaction.setSchedule(isLastTransaction_schedule());

        tmp_item.setLastTransaction(tmp_buyTransaction);
        tmp_item.setMeterNumber(getMeterNumber());
        tmp_item.setName(getName());
        tmp_item.setNotifyEmail(getNotifyEmail());
        tmp_item.setNotifyPhoneCountryCode(getNotifyPhoneCountryCode());
        tmp_item.setNotifyPhoneNumber(getNotifyPhoneNumber());
        tmp_item.setPhoneCountryCode(getPhoneCountryCode());
        tmp_item.setPhoneNumber(getPhoneNumber());
        tmp_item.setReference(getReference());

        return tmp_item;
    }
}

/*
 * Makes the purchase item Parcelable by writing its fields in one fixed order and reading them
 * back in the same order in the parcel constructor. It also holds trimOrNull, the null-preserving
 * trim helper that ZeroBuyProductItem reuses. The amount travels as a double, and a null amount is
 * written as 0.
 */
package za.co.talderex.priviro.types;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

import za.co.torbeto.phoenix.common.global.buy.dto.BuyItem;

public class ZeroBuyItem extends BuyItem implements Parcelable{

    protected ZeroBuyItem(Parcel in) {
        setActive(in.readInt() == 1);
        // The id and name are trimmed when present. A null id or name stays null.
        setBuyProductItemId(trimOrNull(in.readString()));
        setName(trimOrNull(in.readString()));
        // BigDecimal.valueOf(double) goes through the double's string form: an amount of 12.50
        // written as 12.5 comes back as 12.5 with scale 1, and a null amount comes back as 0.0.
        setAmount(BigDecimal.valueOf(in.readDouble()));
        setBuyItemId(in.readLong());
        // writeToParcel emits the product item id twice, so this second read consumes the second
        // copy; dropping either the read or the write shifts every later field.
        setBuyProductItemId(in.readString());
        setMeterNumber(in.readString());
        setNotifyEmail(in.readString());
        setNotifyPhoneNumber(in.readString());
        setNotifyPhoneCountryCode(in.readString());
        setPhoneCountryCode(in.readString());
        setPhoneNumber(in.readString());
        setReference(in.readString());
    }

    /**
     * Returns null for null, otherwise the string without leading and trailing spaces and control
     * characters, e.g. "  A7 " becomes "A7".
     */
    static String trimOrNull(String value) {
        return (value == null) ? null : value.trim();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt((isActive()) ? 1 : 0);
        dest.writeString((getBuyProductItemId()));
        dest.writeString(getName());
        dest.writeDouble((getAmount() == null) ? 0 : getAmount().doubleValue());
        dest.writeLong(getBuyItemId());
        dest.writeString(getBuyProductItemId());
        dest.writeString(getMeterNumber());
        dest.writeString(getNotifyEmail());
        dest.writeString(getNotifyPhoneNumber());
        dest.writeString(getNotifyPhoneCountryCode());
        dest.writeString(getPhoneCountryCode());
        dest.writeString(getPhoneNumber());
        dest.writeString(getReference());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ZeroBuyItem> CREATOR = new Creator<ZeroBuyItem>() {
        @Override
        public ZeroBuyItem createFromParcel(Parcel in) {
            return new ZeroBuyItem(in);
        }

        @Override
        public ZeroBuyItem[] newArray(int size) {
            return new ZeroBuyItem[size];
        }
    };

    /**
     * Leaves every inherited field as BuyItem's no-argument constructor sets it.
     */
    public ZeroBuyItem() {

    }

}

/*
 * Makes a MiniTransaction entry (date, description, amount and plus flag) passable through Android
 * Parcels as well as Java serialization. writeToParcel and the Parcel constructor must keep the
 * same field order: date as epoch milliseconds, description, amount as a double, then the flag as
 * 1 or 0.
 */
package za.co.talderex.priviro.types;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import za.co.torbeto.phoenix.common.global.customerprofile.dto.MiniTransaction;

public class ZTileListItem extends MiniTransaction implements Parcelable, Serializable {

    public ZTileListItem() {
        super();
    }
    public ZTileListItem(Date date, String description, BigDecimal amount) {
        super(date, description, amount);
    }

    public static final Creator<ZTileListItem> CREATOR = new Creator<ZTileListItem>() {
        @Override
        public ZTileListItem createFromParcel(Parcel in) {
            return new ZTileListItem(in);
        }

        @Override
        public ZTileListItem[] newArray(int size) {
            return new ZTileListItem[size];
        }
    };

    protected ZTileListItem(Parcel in) {
        setDate(new Date(in.readLong()));
        setDescription(in.readString());
        // The amount crosses the Parcel as a double, so BigDecimal scale and any precision beyond
        // a double are lost. For example, 12.50 is read back as 12.5.
        setAmount(BigDecimal.valueOf(in.readDouble()));
        setPlus(in.readInt() == 1);
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Needs a non-null date and amount, since both are dereferenced here.
        dest.writeLong(getDate().getTime());
        dest.writeString(getDescription());
        dest.writeDouble(getAmount().doubleValue());
        dest.writeInt(isPlus() ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return getDate()+
                ","+getDescription()+","+
                getAmount().doubleValue()+","+
                isPlus()+" ";
    }
}

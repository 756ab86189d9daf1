/*
 * Makes the product item Parcelable with four values in fixed order: the active flag as an int,
 * the id, the name and the amount as a double. The id and name pass through ZeroBuyItem.trimOrNull
 * both on write and on read.
 */
package za.co.talderex.priviro.types;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

import za.co.torbeto.phoenix.common.global.buy.dto.BuyProductItem;

public class ZeroBuyProductItem extends BuyProductItem implements Parcelable {


    /**
     * Passes all four values unchanged to the BuyProductItem constructor; no trimming happens
     * here, so untrimmed values remain until the object is parcelled.
     */
    public ZeroBuyProductItem(String buyProductItemId, String name, BigDecimal amount, boolean active){
        super(buyProductItemId, name, amount, active);
    }

    /**
     * The reads follow writeToParcel order: active flag, id, name, amount. The id and name are
     * trimmed when present; a null id or name stays null.
     */
    protected ZeroBuyProductItem(Parcel in) {
        setActive(in.readInt() == 1);
        setBuyProductItemId(ZeroBuyItem.trimOrNull(in.readString()));
        setName(ZeroBuyItem.trimOrNull(in.readString()));
        setAmount(BigDecimal.valueOf(in.readDouble()));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt((isActive()) ? 1 : 0);
        dest.writeString(ZeroBuyItem.trimOrNull(getBuyProductItemId()));
        dest.writeString(ZeroBuyItem.trimOrNull(getName()));
        // A null amount is written as 0 and so comes back as a BigDecimal of 0.0, not null.
        dest.writeDouble((getAmount() == null) ? 0 : getAmount().doubleValue());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ZeroBuyProductItem> CREATOR = new Creator<ZeroBuyProductItem>() {
        @Override
        public ZeroBuyProductItem createFromParcel(Parcel in) {
            return new ZeroBuyProductItem(in);
        }

        @Override
        public ZeroBuyProductItem[] newArray(int size) {
            return new ZeroBuyProductItem[size];
        }
    };
}

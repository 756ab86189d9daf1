/*
 * Holds an int code and its description and moves them through Android Parcels. The int is written
 * first and the string second, and the Parcel constructor reads them back in that order. The
 * getter turns the code into text padded to at least two digits, while the setter takes a plain
 * int.
 */
package za.co.talderex.priviro.types;

import android.os.Parcel;
import android.os.Parcelable;

public class TypeOfSICCodes implements Parcelable {
    int code;

    String description;

    public static final Parcelable.Creator<TypeOfSICCodes> CREATOR = new Parcelable.Creator<TypeOfSICCodes>()
    {
        public TypeOfSICCodes createFromParcel(Parcel in)
        {
            return new TypeOfSICCodes(in);
        }

        public TypeOfSICCodes[] newArray(int size)
        {
            return new TypeOfSICCodes[size];
        }

    };

    public TypeOfSICCodes()
    {
    }

    protected TypeOfSICCodes(Parcel in)
    {
        code = in.readInt();
        description = in.readString();
    }

    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(code);
        dest.writeString(description);
    }

    /**
     * Formats with %02d: 7 gives "07", 45 gives "45", 123 gives "123", and an unset code gives
     * "00".
     */
    public String getCode()
    {
        return String.format("%02d", code);
    }

    public void setCode(int code)
    {
        this.code = code;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}

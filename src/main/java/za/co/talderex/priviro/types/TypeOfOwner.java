/*
 * Lets the OwnerRole data object pass between Android components by writing its fields to a Parcel
 * and reading them back. writeToParcel and the Parcel constructor handle the same fields in the
 * same order: eight strings, three booleans, the role type list, the birth date and the gender.
 * CREATOR plugs that constructor into the Parcelable framework. A field added on one side must be
 * added at the same position on the other, or every later read picks up the wrong value.
 */
package za.co.talderex.priviro.types;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import za.co.torbeto.phoenix.common.global.business.dto.OwnerRole;
import za.co.torbeto.phoenix.common.global.general.enums.GenderType;

public class TypeOfOwner extends OwnerRole implements Parcelable
{

    public static final Creator<TypeOfOwner> CREATOR = new Creator<TypeOfOwner>() {
        @Override
        public TypeOfOwner createFromParcel(Parcel in) {
            return new TypeOfOwner(in);
        }

        @Override
        public TypeOfOwner[] newArray(int size) {
            return new TypeOfOwner[size];
        }
    };

    protected TypeOfOwner(Parcel in) {
        setPreferredName(in.readString());
        setName(in.readString());
        setSurname(in.readString());
        setOwnerPhoneCountryCode(in.readString());
        setOwnerPhoneNumber(in.readString());
        setIdOrRegistrationNumber(in.readString());
        setFuditiaryType(in.readString());
        setNationality(in.readString());
        // Booleans travel as ints: 1 reads back as true, and any other value as false.
        setForeigner(in.readInt() == 1);
        setFuditiary(in.readInt() == 1);
        setMandatedOfficial(in.readInt() == 1);
        setOwnerRoleTypes((ArrayList) in.readSerializable());
        // A null birth date was written as 0, so it comes back as a Date at the epoch rather than
        // as null.
        setDateOfBirth(new Date(in.readLong()));
        setGenderIfKnown((GenderType)in.readSerializable());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getPreferredName());
        dest.writeString(getName());
        dest.writeString(getSurname());
        dest.writeString(getOwnerPhoneCountryCode());
        dest.writeString(getOwnerPhoneNumber());
        dest.writeString(getIdOrRegistrationNumber());
        dest.writeString(getFuditiaryType());
        dest.writeString(getNationality());
        dest.writeInt(isForeigner() ? 1 : 0);
        dest.writeInt(isFuditiary() ? 1 : 0);
        dest.writeInt(isMandatedOfficial() ? 1 : 0);
        dest.writeSerializable((Serializable) getOwnerRoleTypes());
        dest.writeLong(getDateOfBirth() != null ? getDateOfBirth().getTime() : 0);
        dest.writeSerializable(getGenderIfKnown());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}

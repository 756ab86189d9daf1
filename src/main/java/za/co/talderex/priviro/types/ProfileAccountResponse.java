/*
 * Extends the shared customer profile response so it can be passed as a Parcelable and printed as
 * JSON. The no-arg constructor builds a Gson that converts Date fields through the Unix-epoch
 * adapter, and toString serialises the whole object with it. writeToParcel writes nothing and the
 * Parcel constructor reads nothing, so an instance sent through a Parcel arrives with default
 * field values.
 */
package za.co.talderex.priviro.types;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

import za.co.talderex.priviro.UnixEpochDateTypeAdapter;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.CustomerProfileResponse;

public class ProfileAccountResponse extends CustomerProfileResponse implements Parcelable {

    /**
     * Created by the no-arg constructor, which the Parcel constructor also calls, so toString
     * always has a Gson to use.
     */
    private Gson gson;


    public ProfileAccountResponse() {
            gson = new GsonBuilder()
                    .registerTypeAdapter(Date.class, UnixEpochDateTypeAdapter.getUnixEpochDateTypeAdapter())
                    .create();
        }

    /**
     * Nothing is read from the parcel, so an instance made here keeps default fields. The gson
     * used by toString is set up as in the no-arg constructor.
     */
    protected ProfileAccountResponse(Parcel in) {
        this();
    }

    /**
     * Parcelable requires this field. createFromParcel passes the parcel to the Parcel
     * constructor, and newArray returns an empty typed array of the given size.
     */
    public static final Creator<ProfileAccountResponse> CREATOR = new Creator<ProfileAccountResponse>() {
        @Override
        public ProfileAccountResponse createFromParcel(Parcel in) {
            return new ProfileAccountResponse(in);
        }

        @Override
        public ProfileAccountResponse[] newArray(int size) {
            return new ProfileAccountResponse[size];
        }
    };

    @Override
    public String toString() {
        return gson.toJson(this);
    }


    @Override
    public int describeContents() {
        // Returns 0 because the parcelled contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
    }
}

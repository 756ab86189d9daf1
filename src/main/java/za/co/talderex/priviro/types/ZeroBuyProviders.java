/*
 * Holds a provider's code, name and vpsName as three strings and carries them across a Parcel in
 * that fixed order; no value is checked or transformed.
 */
package za.co.talderex.priviro.types;

import android.os.Parcel;
import android.os.Parcelable;

public class ZeroBuyProviders implements Parcelable {

    private String providerCode;
    private String name;
    private String vpsName;

    public ZeroBuyProviders(String providerCode, String name, String vpsName){
        this.providerCode = providerCode;
        this.name = name;
        this.vpsName = vpsName;
    }

    /**
     * Reads in the same order writeToParcel writes; Parcel keeps null strings as null, so any
     * field left null is restored as null.
     */
    protected ZeroBuyProviders(Parcel in) {
        providerCode = in.readString();
        name = in.readString();
        vpsName = in.readString();
    }

    public String getProviderCode() {
        return providerCode;
    }

    public void setProviderCode(String providerCode) {
        this.providerCode = providerCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVpsName() {
        return vpsName;
    }

    public void setVpsName(String vpsName) {
        this.vpsName = vpsName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(providerCode);
        dest.writeString(name);
        dest.writeString(vpsName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android's Parcelable mechanism looks this static field up by name to rebuild instances and
     * arrays, so it must stay public, static and named CREATOR.
     */
    public static final Creator<ZeroBuyProviders> CREATOR = new Creator<ZeroBuyProviders>() {
        @Override
        public ZeroBuyProviders createFromParcel(Parcel in) {
            return new ZeroBuyProviders(in);
        }

        @Override
        public ZeroBuyProviders[] newArray(int size) {
            return new ZeroBuyProviders[size];
        }
    };
}

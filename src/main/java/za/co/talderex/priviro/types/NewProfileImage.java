/*
 * Holds a profile image's id, a flag for whether it has a face, and the owning account and user
 * ids, and is Parcelable so it can pass between Android components. The Parcel constructor and
 * writeToParcel handle the four fields in the same order: image id, face flag, account id, user
 * id. Changing that order in one place without the other would read the values into the wrong
 * fields.
 */
package za.co.talderex.priviro.types;

import android.os.Parcel;
import android.os.Parcelable;

public class NewProfileImage implements Parcelable {


    private String imageId;
    private boolean hasFace;

    private long accountId;

    private long userId;

    public NewProfileImage() {
    }


    /**
     * CREATOR calls this constructor; any nonzero byte read back counts as true for hasFace.
     */
    protected NewProfileImage(Parcel in) {
        imageId = in.readString();
        hasFace = in.readByte() != 0;
        accountId = in.readLong();
        userId = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageId);
        // hasFace is written as a byte, 1 for true and 0 for false, to match the read in the
        // Parcel constructor.
        dest.writeByte((byte) (hasFace ? 1 : 0));
        dest.writeLong(accountId);
        dest.writeLong(userId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public boolean isHasFace() {
        return hasFace;
    }

    public void setHasFace(boolean hasFace) {
        this.hasFace = hasFace;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * Android uses this to rebuild single images, or arrays of them, from a Parcel.
     */
    public static final Creator<NewProfileImage> CREATOR = new Creator<NewProfileImage>() {
        @Override
        public NewProfileImage createFromParcel(Parcel in) {
            return new NewProfileImage(in);
        }

        @Override
        public NewProfileImage[] newArray(int size) {
            return new NewProfileImage[size];
        }
    };
}

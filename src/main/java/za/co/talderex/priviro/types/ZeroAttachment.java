/*
 * Adds a local-availability flag to the attachment record and makes it Parcelable, writing and
 * reading the file name, file size, image id and flag in one fixed order.
 */
package za.co.talderex.priviro.types;

import android.os.Parcel;
import android.os.Parcelable;

import za.co.torbeto.phoenix.common.global.document.dto.Attached;

public class ZeroAttachment extends Attached implements Parcelable {

    private boolean localAvailable;

    /**
     * Arguments arrive as image id, size, name, which is not the parcel order used below; each
     * value goes through the inherited setter.
     */
    public ZeroAttachment(String imageId, String fileSize, String fileName, boolean localImage) {
        setImageId(imageId);
        setFileSize(fileSize);
        setFileName(fileName);
        setLocalAvailable(localImage);
    }

    /**
     * Reads must match writeToParcel position for position; the flag travels as an int where only
     * 1 reads back as true.
     */
    protected ZeroAttachment(Parcel in) {
        setFileName(in.readString());
        setFileSize(in.readString());
        setImageId(in.readString());
        setLocalAvailable(in.readInt() == 1);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getFileName());
        dest.writeString(getFileSize());
        dest.writeString(getImageId());
        dest.writeInt((isLocalAvailable()) ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isLocalAvailable() {
        return localAvailable;
    }

    public void setLocalAvailable(boolean localAvailable) {
        this.localAvailable = localAvailable;
    }

    public static final Creator<ZeroAttachment> CREATOR = new Creator<ZeroAttachment>() {
        @Override
        public ZeroAttachment createFromParcel(Parcel in) {
            return new ZeroAttachment(in);
        }

        @Override
        public ZeroAttachment[] newArray(int size) {
            return new ZeroAttachment[size];
        }
    };
}

/*
 * Holds an image id, its raw bytes and a face flag, and passes them between Android components as
 * a Parcelable. Bytes are either decoded from a Base64 string or taken as given. The Parcel
 * constructor reads the id, the byte array and then one flag byte, in the same order that
 * writeToParcel writes them. imageDataStr is a separate value that only its setter fills; no
 * constructor sets it and it is not parcelled.
 */
package za.co.talderex.priviro.types;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

public class ZeroImage implements Parcelable {
    private String  imageId;
    private byte[]  imageBytes;
    private String  imageDataStr;   // String representation of the image data
    private boolean face;       // Indicates whether the image is of a face

    public ZeroImage(String  imageId,
                     String imageData,
                     boolean   face) {
        byte[] imageBytes = new byte[0];
        // An empty string gives a zero-length array rather than being decoded. A null imageData
        // throws NullPointerException at length().
        imageBytes = imageData.length() > 0 ? Base64.decode(imageData,Base64.DEFAULT) : imageBytes;
        this.setImageId(imageId);
        this.setImageBytes(imageBytes);
        this.setFace(face);
    }

    public ZeroImage(byte[]  imageBytes,
                     String  imageId,
                     boolean   face) {
        this.setImageBytes(imageBytes);
        this.setImageId(imageId);
        this.setFace(face);
    }

    public ZeroImage(Parcel in) {
        setImageId(in.readString());

        byte[] buffer = in.createByteArray();
        setImageBytes(buffer);
        // The flag is written as 1 or 0, so any other byte reads back as false.
        setFace(in.readByte() == 1);
    }

    public static final Creator<ZeroImage> CREATOR = new Creator<ZeroImage>() {
        @Override
        public ZeroImage createFromParcel(Parcel in) {
            return new ZeroImage(in);
        }

        @Override
        public ZeroImage[] newArray(int size) {
            return new ZeroImage[size];
        }
    };

    public String getImageDataStr() {
        return imageDataStr;
    }

    public byte[] getImageBytes() {
        return imageBytes;
    }

    public void setImageBytes(byte[] imageBytes) {
        this.imageBytes = imageBytes;
    }

    public String getImageId(){
        return this.imageId;
    }

    public void setImageId(String id){
        this.imageId = id;
    }

    public boolean isFace() {
        return face;
    }

    public void setFace(boolean face) {
        this.face = face;
    }

    public void setImageDataStr(String base64ImageString) {
        imageDataStr = base64ImageString;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor's read order. imageDataStr is not
        // written, so after a round trip through a Parcel it is null.
        dest.writeString(getImageId());
        dest.writeByteArray(getImageBytes());
        dest.writeByte((byte) (isFace() ? 1 : 0));
    }
}

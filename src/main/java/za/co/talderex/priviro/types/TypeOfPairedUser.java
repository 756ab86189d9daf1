/*
 * Holds the details of one paired user: when and where pairing happened, a title, an image, an int
 * id, a phone number and a deactivation date. It is a plain holder with one getter and setter per
 * field and no validation. It implements neither Serializable nor Parcelable.
 */
package za.co.talderex.priviro.types;

public class TypeOfPairedUser
{


    /**
     * Dates are kept as strings in whatever format callers supply; nothing here parses or checks
     * them.
     */
    private String pairedDate;
    private String title;
    /**
     * Both coordinates start at 0.0, so an unset location reads as 0, 0.
     */
    private double pairedLatitude;
    private double pairedLongitude;
    /**
     * Stored and returned by reference, so changes to the array after setImage show through
     * getImage.
     */
    private byte[] image;
    private int idd;
    private String phoneNumber;
    private String deActivatedDate;

    public byte[] getImage() { return image;   }
    public void setImage(byte[] image) { this.image = image; }

    public String getPairedDate() {
        return pairedDate;
    }
    public void setPairedDate(String pairedDate) {
        this.pairedDate = pairedDate;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public int getIdd() {
        return idd;
    }
    public void setIdd(int idd) {
        this.idd = idd;
    }
    public double getPairedLatitude() {
        return pairedLatitude;
    }
    public void setPairedLatitude(double pairedLatitude) {
        this.pairedLatitude = pairedLatitude;
    }
    public double getPairedLongitude() {
        return pairedLongitude;
    }
    public void setPairedLongitude(double pairedLongitude) {
        this.pairedLongitude = pairedLongitude;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getDeActivatedDate() {
        return deActivatedDate;
    }

    public void setDeActivatedDate(String deActivatedDate) {
        this.deActivatedDate = deActivatedDate;
    }
}

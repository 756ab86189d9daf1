package za.co.talderex.priviro.types;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: The wrapper object for a device's specific information.
  */
public class DeviceInfo implements Parcelable {

    /**
     * The specific version number of the current application on the device.
     */
    private String applicationVersion;
    /**
     * The type of device being used.
     */
    private String deviceModel;
    /**
     * The device ID.
     */
    private String deviceSerialNumber;
    /**
     * True if this session comes from a one time PIN. Otherwise - false.
     */
    private boolean fromOTP;
    /**
     * The Google Cloud ID of the device.
     */
    private String gcmIdOrToken;
    /**
     * The specific OS version on the device.
     */
    private String osVersion;
    /**
     * The country code of the user's phone number.
     */
    private String phoneCountryCode;
    /**
     * The phone nr that the user provided.
     */
    private String phoneNumber;
    /**
     * The GPS location of the device.
     */
    private LatLng position;

    /**
     * Empty constructor.
     */
    public DeviceInfo() {
    }

    /**
     * Generic constructor.
     *
     * @param applicationVersion  the version number of the current application on the device.
     * @param deviceModel         the type of device being used.
     * @param deviceSerialNumber  unique device id
     * @param gcmIdOrToken        Google Cloud ID of the device
     * @param osVersion           the specific OS version on the device
     * @param phoneCountryCode    the international country code
     * @param phoneNumber         the phone nr that the user provided
     * @param position            the GPS location of the device
     * @param fromOTP             true if this session comes from a one time PIN. Otherwise - false
     */
    public DeviceInfo(String applicationVersion, String deviceModel, String deviceSerialNumber, String gcmIdOrToken, String osVersion, String phoneCountryCode, String phoneNumber, LatLng position, boolean fromOTP) {
        this.applicationVersion = applicationVersion;
        this.deviceModel = deviceModel;
        this.deviceSerialNumber = deviceSerialNumber;
        this.fromOTP = fromOTP;
        this.gcmIdOrToken = gcmIdOrToken;
        this.osVersion = osVersion;
        this.phoneCountryCode = phoneCountryCode;
        this.phoneNumber = phoneNumber;
        this.position = position;
    }

    public String getApplicationVersion() {
        return applicationVersion;
    }

    public void setApplicationVersion(String applicationVersion) {
        this.applicationVersion = applicationVersion;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceSerialNumber() {
        return deviceSerialNumber;
    }

    public void setDeviceSerialNumber(String deviceSerialNumber) {
        this.deviceSerialNumber = deviceSerialNumber;
    }

    public boolean isFromOTP() {
        return fromOTP;
    }

    public void setFromOTP(boolean fromOTP) {
        this.fromOTP = fromOTP;
    }

    public String getGcmIdOrToken() {
        return gcmIdOrToken;
    }

    public void setGcmIdOrToken(String gcmIdOrToken) {
        this.gcmIdOrToken = gcmIdOrToken;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getPhoneCountryCode() {
        return phoneCountryCode;
    }

    public void setPhoneCountryCode(String phoneCountryCode) {
        this.phoneCountryCode = phoneCountryCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    /**
     * Includes the phone number, serial number and token in plain text.
     */
    @Override
    public String toString() {

        return  "DeviceInfo{" +
                "applicationVersion='" + applicationVersion + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", phoneCountryCode='" + phoneCountryCode + '\'' +
                ", deviceSerialNumber='" + deviceSerialNumber + '\'' +
                ", gcmIdOrToken='" + gcmIdOrToken + '\'' +
                ", deviceModel='" + deviceModel + '\'' +
                ", osVersion='" + osVersion + '\'' +
                ", position=" + position +
                ", fromOTP=" + fromOTP +
                '}';
    }

    /**
     * fromOTP is not included. A null string value removes its key instead of writing null.
     * position must be non-null because its coordinates are read directly.
     */
    public String toJSONString(){
        JSONObject generated = new JSONObject();

        try{
            generated.put("applicationVersion", applicationVersion);
            generated.put("phoneNumber", phoneNumber);
            generated.put("phoneCountryCode", phoneCountryCode);
            generated.put("deviceSerialNumber", deviceSerialNumber);
            generated.put("gcmIdOrToken", gcmIdOrToken);
            generated.put("deviceModel", deviceModel);
            generated.put("osVersion", osVersion);
            // The position is split into separate "latitude" and "longitude" keys.
            generated.put("latitude", position.latitude);
            generated.put("longitude", position.longitude);

        } catch (JSONException e){
            e.printStackTrace();
        }

        return generated.toString();
    }

    // Parcelling stuff
    public DeviceInfo(Parcel in){
        // Reads in the same order writeToParcel writes. A change on only one side shifts every
        // later field.
        setApplicationVersion(in.readString());
        setDeviceModel(in.readString());
        setDeviceSerialNumber(in.readString());
        setFromOTP(in.readByte() == 1); // boolean is stored as a byte
        setGcmIdOrToken(in.readString());
        setOsVersion(in.readString());
        setPhoneCountryCode(in.readString());
        setPhoneNumber(in.readString());
        // Java evaluates arguments left to right, so the first double read is latitude, matching
        // the write order.
        setPosition(new LatLng(in.readDouble(), in.readDouble()));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match the Parcel constructor. position must be non-null, since both
     * coordinates are read from it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getApplicationVersion());
        dest.writeString(getDeviceModel());
        dest.writeString(getDeviceSerialNumber());

        // boolean is stored as a byte
        dest.writeByte(isFromOTP() ? (byte)1 : (byte)0);

        dest.writeString(getGcmIdOrToken());
        dest.writeString(getOsVersion());
        dest.writeString(getPhoneCountryCode());
        dest.writeString(getPhoneNumber());
        // Latitude first, then longitude. The constructor reads them back in that order.
        dest.writeDouble(getPosition().latitude);
        dest.writeDouble(getPosition().longitude);
    }

    /**
     * Lets Android rebuild DeviceInfo instances, and arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<DeviceInfo> CREATOR = new Parcelable.Creator<DeviceInfo>() {

        @Override
        public DeviceInfo createFromParcel(Parcel source) {
            return new DeviceInfo(source);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };
}

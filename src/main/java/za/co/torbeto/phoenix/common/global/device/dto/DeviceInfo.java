/*
 * A serializable record of a client device and its phone, including number, country code, serial,
 * push id or token, model, versions, coordinates, name and a nullable safe-mode flag.
 * minimumPopulated reports whether the required identifying fields are present. fullPhoneNumber
 * joins country code and local number, defaulting the code to "27". Most accessors are plain, but
 * getPhoneCountryCode applies the same "27" default on read.
 */
package za.co.torbeto.phoenix.common.global.device.dto;

import com.google.common.base.Strings;

import java.io.Serializable;

public class DeviceInfo implements Serializable {
    private static final long serialVersionUID = -4393284958869637477L;
    private String phoneNumber;
    private String phoneCountryCode;
    private String deviceSerialNumber;
    private String gcmIdOrToken;
    private String deviceModel;
    private String osVersion;
    private String applicationVersion;
    private double latitude;
    private double longitude;
    private String deviceName;
    /**
     * A Boolean rather than boolean, so null means not supplied. Only the eleven-argument
     * constructor or the setter sets it.
     */
    private Boolean safeMode;

    public DeviceInfo() {
    }

    /**
     * Sets deviceName to an empty string rather than leaving it null, while safeMode stays null.
     */
    public DeviceInfo(String phoneNumber, String phoneCountryCode, String deviceSerialNumber, String gcmIdOrToken, String deviceModel, String osVersion, String applicationVersion, double latitude, double longitude) {
        this.phoneNumber = phoneNumber;
        this.phoneCountryCode = phoneCountryCode;
        this.deviceSerialNumber = deviceSerialNumber;
        this.gcmIdOrToken = gcmIdOrToken;
        this.deviceModel = deviceModel;
        this.osVersion = osVersion;
        this.applicationVersion = applicationVersion;
        this.latitude = latitude;
        this.longitude = longitude;
        this.deviceName = "";
    }

    public DeviceInfo(String phoneNumber, String phoneCountryCode, String deviceSerialNumber, String gcmIdOrToken, String deviceModel, String osVersion, String applicationVersion, double latitude, double longitude, String deviceName) {
        this.phoneNumber = phoneNumber;
        this.phoneCountryCode = phoneCountryCode;
        this.deviceSerialNumber = deviceSerialNumber;
        this.gcmIdOrToken = gcmIdOrToken;
        this.deviceModel = deviceModel;
        this.osVersion = osVersion;
        this.applicationVersion = applicationVersion;
        this.latitude = latitude;
        this.longitude = longitude;
        this.deviceName = deviceName;
    }

    public DeviceInfo(String phoneNumber, String phoneCountryCode, String deviceSerialNumber, String gcmIdOrToken, String deviceModel, String osVersion, String applicationVersion, double latitude, double longitude, String deviceName, Boolean safeMode) {
        this.phoneNumber = phoneNumber;
        this.phoneCountryCode = phoneCountryCode;
        this.deviceSerialNumber = deviceSerialNumber;
        this.gcmIdOrToken = gcmIdOrToken;
        this.deviceModel = deviceModel;
        this.osVersion = osVersion;
        this.applicationVersion = applicationVersion;
        this.latitude = latitude;
        this.longitude = longitude;
        this.deviceName = deviceName;
        this.safeMode = safeMode;
    }

    /**
     * All four checked fields must be non-null and non-empty. Country code, push token, model,
     * name and coordinates are not checked. A value of only spaces still counts as present.
     */
    public boolean minimumPopulated() {
        boolean isValid = true;
        if (Strings.isNullOrEmpty(phoneNumber)) {
            isValid = false;
        }
        if (Strings.isNullOrEmpty(deviceSerialNumber)) {
            isValid = false;
        }
        if (Strings.isNullOrEmpty(osVersion)) {
            isValid = false;
        }
        if (Strings.isNullOrEmpty(applicationVersion)) {
            isValid = false;
        }

        return isValid;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneCountryCode() {
        // Null or whitespace-only codes read back as "27". The field itself is not changed, and
        // toString shows the raw value.
        return (phoneCountryCode == null || phoneCountryCode.trim().equals("")) ? "27" : phoneCountryCode;
    }

    public void setPhoneCountryCode(String phoneCountryCode) {
        this.phoneCountryCode = phoneCountryCode;
    }

    public String getDeviceSerialNumber() {
        return deviceSerialNumber;
    }

    public void setDeviceSerialNumber(String deviceSerialNumber) {
        this.deviceSerialNumber = deviceSerialNumber;
    }

    public String getGcmIdOrToken() {
        return gcmIdOrToken;
    }

    public void setGcmIdOrToken(String gcmIdOrToken) {
        this.gcmIdOrToken = gcmIdOrToken;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getApplicationVersion() {
        return applicationVersion;
    }

    public void setApplicationVersion(String applicationVersion) {
        this.applicationVersion = applicationVersion;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Passes the raw phoneCountryCode field, not the getter, so the defaulting done here is the
     * one in fullPhoneNumber.
     */
    public String createFullPhoneNumber() {
        return fullPhoneNumber(this.phoneNumber, this.phoneCountryCode);
    }

    public Long createFullPhoneNumberAsLong() {
        // Long.valueOf throws NumberFormatException if the joined text holds anything but digits,
        // such as a "+" or a space inside the number.
        return Long.valueOf(fullPhoneNumber(this.phoneNumber, this.phoneCountryCode));
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * A null or empty code becomes "27". Numbers longer than eight characters lose their first
     * character before the code is prefixed. For example, "0123456789" with "27" gives
     * "27123456789", while "12345678" gives "2712345678". The length is measured before trimming,
     * and a null phoneNumber throws NullPointerException.
     */
    public static String fullPhoneNumber(String phoneNumber, String countryCode) {
        if (Strings.isNullOrEmpty(countryCode)) {
            countryCode = "27";
        }
        String number = phoneNumber;
        if (phoneNumber.length() > 8) {
            return countryCode.trim() + number.trim().substring(1);
        } else {
            return countryCode.trim() + number.trim();
        }
    }

    public Boolean getSafeMode() {
        return safeMode;
    }

    public void setSafeMode(Boolean safeMode) {
        this.safeMode = safeMode;
    }

    @Override
    public String toString() {
        return "DeviceInfo{" +
                "phoneNumber='" + phoneNumber + '\'' +
                ", phoneCountryCode='" + phoneCountryCode + '\'' +
                ", deviceSerialNumber='" + deviceSerialNumber + '\'' +
                ", gcmIdOrToken='" + gcmIdOrToken + '\'' +
                ", deviceModel='" + deviceModel + '\'' +
                ", osVersion='" + osVersion + '\'' +
                ", applicationVersion='" + applicationVersion + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", deviceName='" + deviceName + '\'' +
                ", safeMode='" + safeMode + '\'' +
                '}';
    }
}

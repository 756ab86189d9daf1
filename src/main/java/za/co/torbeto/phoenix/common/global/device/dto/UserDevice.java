/*
 * Holds one device record as a serializable bean. It can be created empty and filled through
 * setters, filled field by field through the six-argument constructor, or built from a raw query
 * row. The fields are public as well as exposed through getters and setters, so callers may read
 * or write them directly. status and statusDate are kept as plain strings and never parsed.
 */
package za.co.torbeto.phoenix.common.global.device.dto;

import java.io.Serializable;
import java.math.BigInteger;

public class UserDevice implements Serializable {
    private static final long serialVersionUID = 6189295119716704026L;
    public Long deviceId;
    
    public String deviceSerial;
    public String deviceModel;
    public String deviceUsers;

    public String status;
    public String statusDate;

    public void setDeviceId(Long deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public void setDeviceUsers(String deviceUsers) {
        this.deviceUsers = deviceUsers;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusDate(String statusDate) {
        this.statusDate = statusDate;
    }

    public UserDevice() {
    }

    public UserDevice(Long deviceId, String deviceSerial, String deviceModel, String deviceUsers, String status,
            String statusDate) {
        this.deviceId = deviceId;
        this.deviceSerial = deviceSerial;
        this.deviceModel = deviceModel;
        this.deviceUsers = deviceUsers;
        this.status = status;
        this.statusDate = statusDate;
    }

    public Long getDeviceId() {
        return deviceId;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getDeviceUsers() {
        return deviceUsers;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusDate() {
        return statusDate;
    }

    /**
     * Expects at least six columns in the order id, serial, model, users, status, status date.
     * Column 0 must be a BigInteger: any other numeric type throws ClassCastException and a null
     * throws NullPointerException, while the string columns may be null.
     */
    public UserDevice(Object[] row) {
        deviceId = ((BigInteger) row[0]).longValue();
        deviceSerial = (String) row[1];
        deviceModel = (String) row[2];
        deviceUsers = (String) row[3];
        status = (String) row[4];
        statusDate = (String) row[5];

    }
}

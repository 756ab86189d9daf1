/*
 * Common request fields: device info, trace id and caller IP address. Lombok's @Data adds setters,
 * equals and hashCode, and skips the getters and toString written here. valid() checks the minimum
 * fields and toJson() renders the request with Jackson.
 */
package za.co.torbeto.phoenix.common.global.general.dto;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

import za.co.torbeto.phoenix.common.global.device.dto.DeviceInfo;

@Data
public class StandardRequest implements Serializable {

    private DeviceInfo deviceInfo;
    private String traceId, ipAddress;

    public StandardRequest() {
    }

    public StandardRequest(DeviceInfo deviceInfo, String traceId, String ipAddress) {
        this.deviceInfo = deviceInfo;
        this.traceId = traceId;
        this.ipAddress = ipAddress;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public String getTraceId() {
        return traceId;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public StandardRequest(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public StandardRequest(String traceId) {
        this.traceId = traceId;
    }

    /**
     * Requires a non-blank trace id and device info that reports itself minimally populated;
     * ipAddress is not checked.
     */
    public boolean valid () {
        if (StringUtils.isBlank(traceId)) {
            return false;
        }

        return deviceInfo != null && deviceInfo.minimumPopulated();
    }


    public String toJson () {
        ObjectMapper mapper = new ObjectMapper();
        String jsonString;

        try {
            // A new ObjectMapper serializes through the getters on each call; any failure prints
            // the stack trace and returns an empty string rather than throwing.
            jsonString = mapper.writeValueAsString(this);
        } catch (Exception e) {
            e.printStackTrace();
            jsonString = "";
        }

        return jsonString;
    }

    @Override
    public String toString() {
        return "StandardRequest{" +
                "deviceInfo=" + deviceInfo +
                ", traceId='" + traceId + '\'' +
                ", ipAddress='" + ipAddress + '\'' +
                '}';
    }
}

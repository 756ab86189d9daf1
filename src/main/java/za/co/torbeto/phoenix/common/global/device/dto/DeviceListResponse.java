/*
 * A StandardResponse that also carries a list of UserDevice entries. Its constructors forward
 * status details to the matching StandardResponse constructor, and some of them also set the list.
 */
package za.co.torbeto.phoenix.common.global.device.dto;

import java.util.List;

import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

public class DeviceListResponse extends StandardResponse {
    private static final long serialVersionUID = -674655848782649350L;
    /**
     * Stays null when built with a status-only constructor or the no-arg constructor, so callers
     * should expect null as well as empty.
     */
    private List<UserDevice> deviceList;

    public DeviceListResponse() {
    }

    public void setDeviceList(List<UserDevice> deviceList) {
        this.deviceList = deviceList;
    }

    public List<UserDevice> getDeviceList() {
        return deviceList;
    }

    public DeviceListResponse(List<UserDevice> deviceList) {
        this.deviceList = deviceList;
    }

    /**
     * Sets the status through StandardResponse and the list here in one step.
     */
    public DeviceListResponse(ErrorCode statusCode, List<UserDevice> deviceList) {
        super(statusCode);
        this.deviceList = deviceList;
    }

    public DeviceListResponse(ErrorCode statusCode) {
        super(statusCode);
    }

    /**
     * Forwards status, token and version, and leaves deviceList null.
     */
    public DeviceListResponse(ErrorCode statusCode, String token, String version) {
        super(statusCode, token, version);
    }
}

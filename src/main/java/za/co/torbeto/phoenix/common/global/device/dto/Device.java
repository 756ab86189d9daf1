/*
 * A serializable holder pairing a numeric device id with its DeviceType, with bean accessors and a
 * readable toString.
 */
package za.co.torbeto.phoenix.common.global.device.dto;

import java.io.Serializable;

import za.co.torbeto.phoenix.common.global.device.enums.DeviceType;

public class Device implements Serializable {
	private static final long serialVersionUID = -2984190039813451396L;
	/**
	 * Defaults to 0 and deviceType to null when the no-arg constructor is used.
	 */
	private long deviceId;
	private DeviceType deviceType;

	public Device() {
	}

	public Device(long deviceId, DeviceType deviceType) {
		this.deviceId = deviceId;
		this.deviceType = deviceType;
	}

	public long getDeviceId() {
		return deviceId;
	}

	public DeviceType getDeviceType() {
		return deviceType;
	}

	public void setDeviceId(long deviceId) {
		this.deviceId = deviceId;
	}

	public void setDeviceType(DeviceType deviceType) {
		this.deviceType = deviceType;
	}

	@Override
	public String toString() {
		return "Device [deviceId=" + deviceId + ", deviceType="
				+ deviceType + "]";
	}

}

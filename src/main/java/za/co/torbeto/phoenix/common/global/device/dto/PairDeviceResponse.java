/*
 * A StandardResponse returned from device pairing, adding a backend public key, a child flag and a
 * list of recovery option strings. Status is passed to the superclass through one of its
 * constructors, and the extra fields are filled through setters afterwards.
 */
package za.co.torbeto.phoenix.common.global.device.dto;

import java.util.List;

import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

public class PairDeviceResponse extends StandardResponse {

	private String backendPublicKey;
	/**
	 * Exposed as the bean property "child" through isChild and setChild, not through the field
	 * name.
	 */
	private boolean isChild;
	/**
	 * Null until setRecoveryOptions is called, since no constructor sets it.
	 */
	private List<String> recoveryOptions;

	public PairDeviceResponse() {
		super();
	}

	public PairDeviceResponse(ErrorCode code, String message) {
		super(code, message);
	}

	/**
	 * Takes the response code as a raw int, unlike the ErrorCode-based constructor above.
	 */
	public PairDeviceResponse(int responseCode, String token, String version) {
		super(responseCode, token, version);
	}

	public List<String> getRecoveryOptions() {
		return recoveryOptions;
	}

	public void setRecoveryOptions(List<String> recoveryOptions) {
		this.recoveryOptions = recoveryOptions;
	}

	public String getBackendPublicKey() {
		return backendPublicKey;
	}

	public void setBackendPublicKey(String backendPublicKey) {
		this.backendPublicKey = backendPublicKey;
	}

	public boolean isChild() {
		return isChild;
	}

	public void setChild(boolean child) {
		isChild = child;
	}

}

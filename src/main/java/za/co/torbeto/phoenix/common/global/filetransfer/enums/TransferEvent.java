/*
 * Enumerates the steps recorded during a file transfer, from receiving the request through
 * duplicate checks, alerts, decryption and sending. Each step carries a display label that getText
 * returns.
 */
package za.co.torbeto.phoenix.common.global.filetransfer.enums;

public enum TransferEvent {
	TRANSFER_REQUEST_RECEIVED("Transfer request received"),
	INWARD_FILE_RECEIVED("Inward file received"), DUPLICATE_CHECK_PASSED("Duplicate file check passed"),
	DUPLICATE_CHECK_FAILED("Duplicate file check failed"), TRANSFER_ALERT_SENT ("Transfer Alert sent"),
	FILE_SENT("File sent"), REMOTE_FILE_TRANSFER ("Remote file transfer"),
	FILE_DECRYPTED ("PGP Decryption");
	
	private String text;
	
	TransferEvent(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

}

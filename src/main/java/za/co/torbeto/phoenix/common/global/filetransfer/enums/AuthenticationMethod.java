/*
 * Enumerates the ways a file transfer can authenticate, each with a display label that getText
 * returns.
 */
package za.co.torbeto.phoenix.common.global.filetransfer.enums;

public enum AuthenticationMethod {
	PASSWORD("Password"), SSH_KEY("Private/Public keypair"), NONE ("None");
	
	private String text;
	
	AuthenticationMethod (String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

}

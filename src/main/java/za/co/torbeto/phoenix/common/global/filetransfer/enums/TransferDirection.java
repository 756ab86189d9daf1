/*
 * Enumerates the directions a file transfer can take, each with a display label that getText
 * returns.
 */
package za.co.torbeto.phoenix.common.global.filetransfer.enums;

public enum TransferDirection {
	OUT("Out (From BZ)"), IN("In (To BZ)"), FETCH("Fetch from remote host (To BZ)");
	
	private String text;
	
	TransferDirection (String text) {
		this.text = text;
	}
	
	public String getText() {
		return (this.text);
	}

}

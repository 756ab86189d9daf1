/*
 * Unchecked exception for incident failures, with or without an underlying cause.
 */
package za.co.torbeto.phoenix.common.global.callout.exception;

public class IncidentException extends RuntimeException {
	
    private static final long serialVersionUID = 1L;
	
    /**
     * Chains the cause so its stack trace stays attached.
     */
    public IncidentException(String s, Throwable e) {
		super(s,e);
	}
	
    public IncidentException(String s) {
		super(s);
	}
}

/*
 * Unchecked exception for messaging failures, with or without an underlying cause.
 */
package za.co.torbeto.phoenix.common.global.callout.exception;

public class MessagingException extends RuntimeException {
	
    private static final long serialVersionUID = 1L;
	
    /**
     * Chains the cause so its stack trace stays attached.
     */
    public MessagingException(String s, Throwable e) {
		super(s,e);
	}
	
    public MessagingException(String s) {
		super(s);
	}
}

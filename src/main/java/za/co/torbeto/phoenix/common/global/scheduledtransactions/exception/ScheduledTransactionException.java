/*
 * Checked exception for scheduled-transaction failures. Every constructor hands its arguments
 * straight to Exception, so callers must catch or declare it.
 */
package za.co.torbeto.phoenix.common.global.scheduledtransactions.exception;

public class ScheduledTransactionException extends Exception {
	public ScheduledTransactionException() {
		super();
	}

	public ScheduledTransactionException(String message) {
		super(message);
	}

	public ScheduledTransactionException(String message, Throwable cause) {
		super(message, cause);
	}

	public ScheduledTransactionException(Throwable cause) {
		super(cause);
	}

	/**
	 * Passing false for writableStackTrace skips capturing the stack trace.
	 */
	public ScheduledTransactionException(String message, Throwable cause, boolean enableSuppression,
			boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}
}

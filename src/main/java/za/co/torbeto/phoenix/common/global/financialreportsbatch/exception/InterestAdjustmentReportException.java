/*
 * Checked exception for failures in the interest adjustment report, so any method throwing it must
 * declare or catch it. Each constructor only forwards its arguments to the matching Exception
 * constructor and adds no state.
 */
package za.co.torbeto.phoenix.common.global.financialreportsbatch.exception;

@SuppressWarnings("serial")
public class InterestAdjustmentReportException extends Exception {

	public InterestAdjustmentReportException() {
		
	}
	/**
	 * @param message
	 */
	public InterestAdjustmentReportException(String message) {
		super(message);
	}
	/**
	 * @param message
	 * @param cause
	 */
	public InterestAdjustmentReportException(String message, Throwable cause) {
		super(message, cause);
	}
	/**
	 * @param cause
	 */
	public InterestAdjustmentReportException(Throwable cause) {
		super(cause);
	}
	/**
	 * @param message
	 * @param cause
	 * @param enableSuppression
	 * @param writableStackTrace
	 */
	public InterestAdjustmentReportException(String message, Throwable cause,
			boolean enableSuppression, boolean writableStackTrace) {
		// Passing false for enableSuppression makes addSuppressed ignore added exceptions, and
		// false for writableStackTrace leaves the stack trace empty.
		super(message, cause, enableSuppression, writableStackTrace);
	}
	
	
}
